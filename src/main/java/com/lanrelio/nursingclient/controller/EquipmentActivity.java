/*
 * Shows a paged list of equipment for the order whose id arrives in the launching intent, plus a
 * cart badge summed from the application-wide EqArray property. Pages are fetched by the inner
 * LoadData task, which is started on first display, by the retry button, by pull-to-refresh, by a
 * footer tap and when scrolling settles while more pages remain. The scroll, footer and pull-down
 * paths start a load only while mMoreProcessing is false, and onPostExecute clears it. Each task
 * parses rows off the main thread and publishes a result code; the code's handler merges the rows
 * into equipmentList, and onPostExecute binds the adapter once and keeps or removes the footer
 * depending on isEnd.
 */
package com.lanrelio.nursingclient.controller;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrelio.nursingclient.BaseActivity;
import com.lanrelio.nursingclient.R;
import com.lanrelio.nursingclient.adapter.EquipmentDetailAdapter;
import com.lanrelio.nursingclient.util.HpToast;
import com.lanrelio.nursingclient.util.HttpGetPost;
import com.lanrelio.nursingclient.util.Res;
import com.lanrelio.nursingclient.view.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EquipmentActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout back;
	GlobalBuffer gb;

	private List<JSONObject> equipmentList = new ArrayList<JSONObject>();
	private MyListView equipment_list;
	private EquipmentDetailAdapter equipmentAdapter;
	private LinearLayout equipment_li;
	private Context context;
	private LinearLayout ll_load_empty;
	/**
	 * Page size sent with every request. equipmentpage is the pageIndex: it goes up by one per
	 * next-page load, resets to 0 on pull-down and goes back by one when a later page fails.
	 */
	private int EQUIPMENTCOUNT = 10;
	private int equipmentpage = 0;
	private LinearLayout llNetError;
	private View shopping_car;
	private Button btn_refresh;
	private String orderid;
	private TextView shopping_count;
	private TextView mEquipmentAllLable;
	private TextView mEquipmentMoneyUnit;
	private LinearLayout progressLoad;
	private View eq_footer;
	private LinearLayout eq_linearLayout_more;
	private TextView eq_foot_more;
	private ProgressBar eq_foot_progress;
	/**
	 * Set from the isEnd field of each parsed reply. A reply lacking that field counts as the last
	 * page, which stops scroll loading and removes the footer.
	 */
	private boolean isEnd;
	/**
	 * True from the moment a scroll, footer or pull-down load starts until its onPostExecute, so
	 * two page loads cannot overlap and bump equipmentpage twice.
	 */
	private boolean mMoreProcessing;
	/**
	 * Tracks whether eq_footer is attached, so onPostExecute re-adds it at most once when more
	 * pages appear.
	 */
	private boolean hadFooterView = false;
	private boolean isPullDown = false;
	private boolean isLast = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, this, EquipmentActivity.class);
		setContentView(R.layout.equipment);
		context = this;
		setView();
		setListener();
	}

	private void setListener() {
		// 滚动加载
		equipment_list.setOnScrollListener(new NextEqOnScrollListener(
				mImplContext)); // 拉动更新
		equipment_list
				.setonRefreshListener(new MyListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						if (!mMoreProcessing) {
							mMoreProcessing = true;
							// Must be set before execute(): onPreExecute resets equipmentpage to 0
							// and doInBackground clears equipmentList only when isPullDown is true.
							isPullDown = true;
							new LoadData().execute();
						} else {
							// A load is already running, so no request is made. This task only
							// waits a second on a worker thread and then closes the pull header,
							// so the refresh indicator does not stay open.
							new AsyncTask<Void, Void, Void>() {
								@Override
								protected Void doInBackground(Void... params) {
									try {
										Thread.sleep(1000);
									} catch (Exception e) {
										e.printStackTrace();
									}

									return null;
								}

								protected void onPostExecute(Void result) {
									isPullDown = false;
									equipment_list.onRefreshComplete();

								};
							}.execute();
						}
					}
				});

		// 点击加载
		eq_linearLayout_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Like the scroll, the footer click starts no load while another is in flight.
				if (!mMoreProcessing) {
					mMoreProcessing = true;
					// Advanced before the task starts because doInBackground reads equipmentpage
					// to build the request.
					equipmentpage++;
					new LoadData().execute();
				}

			}

		});
	}

	private void setView() {
		gb=((GlobalBuffer)this.getApplication());
		progressLoad = (LinearLayout) findViewById(R.id.progress_load);
		tvTitle = (TextView) findViewById(R.id.main_head_title);
		tvTitle.setText("家护器材");
		back = (LinearLayout) findViewById(R.id.backLayout);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		equipment_li = (LinearLayout) findViewById(R.id.equipment_li);
		equipment_list = (MyListView) findViewById(R.id.equipment_list);
		llNetError = (LinearLayout) findViewById(R.id.ll_neterror);
		btn_refresh = (Button) findViewById(R.id.btn_refresh);
		btn_refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry from the network-error panel; onPreExecute hides that panel before the
				// request goes out.
				new LoadData().execute();
			}
		});
		ll_load_empty = (LinearLayout) findViewById(R.id.ll_load_empty);
		orderid = getIntent().getStringExtra("orderid");
		shopping_car = (RelativeLayout) findViewById(R.id.shopping_car);
		shopping_car.setVisibility(View.VISIBLE);
		shopping_car.setOnClickListener(this);
		shopping_count = (TextView) findViewById(R.id.shopping_count);
		try {
			// Needs shopping_count to be found already, since it writes the badge text.
			shopping();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mEquipmentAllLable = (TextView) findViewById(R.id.mEquipmentAllLable);
		mEquipmentMoneyUnit = (TextView) findViewById(R.id.mEquipmentMoneyUnit);
		// The first load starts before the footer is inflated below. This works because, with page
		// 0 and no pull-down, onPreExecute only shows progressLoad, and onProgressUpdate, which
		// touches the footer views, is delivered on the main thread after onCreate returns.
		new LoadData().execute();
		System.out.println("-----------------------" + orderid);
		// 添加加载更多
		eq_footer = getLayoutInflater().inflate(
				R.layout.listview_footer, null);
		eq_linearLayout_more = (LinearLayout) eq_footer
				.findViewById(R.id.linearLayout_more);
		eq_foot_more = (TextView) eq_footer
				.findViewById(R.id.listview_foot_more);
		eq_foot_progress = (ProgressBar) eq_footer
				.findViewById(R.id.listview_foot_progress);
		eq_footer.setClickable(false);
		// Attached from the start, so hadFooterView begins true and onPostExecute only removes the
		// footer once isEnd is known.
		equipment_list.addFooterView(eq_footer);
		hadFooterView = true;

	}

	/**
	 * Sums the count strings of every object in the EqArray JSON held by GlobalBuffer and shows
	 * the total; for [{"count":"2"},{"count":"3"}] the badge reads 5. A missing property or an
	 * empty array shows 0. Text that is not a JSON array throws JSONException to the caller.
	 */
	private void shopping() throws JSONException {
		if (gb.getProperty("EqArray")!=null) {
			System.out.println("-------------到这可以吗");
			JSONArray json = new JSONArray(gb.getProperty("EqArray"));
			if(json.length()!=0){
				int sum = 0;
			for (int i = 0; i < json.length(); i++) {
				int count = Integer.valueOf(((JSONObject) json.opt(i))
						.optString("count"));
				sum = sum + count;
			}
			shopping_count.setText(Integer.toString(sum));
			}else{
				shopping_count.setText("0");
				System.out.println("---------------11没有值吗？");	
			}
			
		} else {
			shopping_count.setText("0");
			System.out.println("---------------222没有值吗？");
		}

	}
	/**
	 * Binds a new adapter to the given list, which becomes equipmentList. onPostExecute calls this
	 * only while equipmentAdapter is null, so later pages are appended to that same list and shown
	 * through notifyDataSetChanged.
	 */
	private void updateListview(List<JSONObject> equipmentList, String orderid) {
		this.equipmentList = equipmentList;
		equipmentAdapter = new EquipmentDetailAdapter(this, equipmentList,
				equipment_list, orderid);
		equipment_list.setAdapter(equipmentAdapter);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backLayout:
			finish();
			break;
		case R.id.shopping_car:
			// Opens the cart screen for the same order id this screen was started with.
			Intent i=new Intent(this,RentActivity.class);
			i.putExtra("orderid", orderid);
			startActivity(i);
			break;
		default:
			break;
		}

	}

	/**
	 * Fetches one page for orderid at equipmentpage and reports one code: 1 when the reply parsed,
	 * -1 for a failure or no-data reply, and -3 for a connection error or any exception, bad JSON
	 * included. The progress message is posted before the result, so onProgressUpdate merges rows
	 * before onPostExecute checks the list.
	 */
	public class LoadData extends AsyncTask<String, Integer, String> {
		public String returnResult = "";
		/** The parsed page, handed to equipmentList on the UI thread; null when no page was parsed. */
		private List<JSONObject> rows;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (llNetError.getVisibility() == View.VISIBLE)
				llNetError.setVisibility(View.GONE);
			// Pull-down always restarts from the first page. A later page shows the footer
			// spinner, and the very first load shows the full-screen progressLoad.
			if (isPullDown)
				equipmentpage = 0;
			else if (equipmentpage > 0) {
				eq_foot_more.setText(R.string.load_ing);
				eq_foot_progress.setVisibility(View.VISIBLE);
			} else {
				progressLoad.setVisibility(View.VISIBLE);
			}

		}

		@Override
		protected String doInBackground(String... input) {
			int resultCode = 1;

			try {
				HttpGetPost httpgetpost = new HttpGetPost(mImplContext);
				returnResult = httpgetpost
						.getContent("http://203.0.113.10:8081/NBBT/rest/client/equipmentInfoClient.action?orderId="
								+ orderid + "&pageIndex=" + equipmentpage
								+ "&pageSize=" + EQUIPMENTCOUNT, 1);
				System.out.println("列表       returnResult:" + returnResult);
				resultCode = 1;
				if (returnResult.equals("connectionerror")) {
					resultCode = -3;
				} else {
					if (returnResult.contains("\"result\":\"failure\"")) {
						resultCode = -1;
					} else {
						System.out.println("成功了1");
						JSONObject jo = new JSONObject(returnResult);
						// Read before the success check, so a failure reply that parses also
						// updates isEnd.
						isEnd = jo.optInt("isEnd", 1) != 0;
						if (Res.isSuccess(jo)) {
							String jsons = jo.optString("response");
							System.out.println(jsons);
							System.out.println(jo.getString("status"));
							// Only status 1 fills rows. A success reply with another status keeps
							// code 1 but leaves rows null, so the list does not change.
							if (jo.getString("status").equals("1")) {
								System.out.println("成功2");
								JSONArray jsonArray = new JSONArray(jsons);
								// Replacing is deferred until a good response has arrived, so a
								// failed refresh keeps the old rows.
								rows = new ArrayList<JSONObject>();
								System.out.println("成功了3");
								System.out.println("---------------list2开始"
										+ String.valueOf(rows));
								for (int j = 0; j < jsonArray.length(); j++) {
									System.out.println("进不来吗");
									// equipmentList itself changes only on the main thread, where the
									// adapter reads it.
									rows.add((JSONObject) jsonArray.get(j));
								}
								System.out.println("---------------list2结束"
										+ String.valueOf(rows));

							}
						} else if (Res.isNoData(jo)) {
							resultCode = -1;
						} else {
							resultCode = -1;
						}

					}

				}
			} catch (Exception e) {
				resultCode = -3;
			}
			// The code is published rather than returned so the views update in onProgressUpdate.
			publishProgress(resultCode);
			return returnResult;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// Every code first resets the footer and hides both spinners, so no load indicator
			// stays up after a reply.
			eq_foot_more.setText(R.string.load_more);
			eq_foot_progress.setVisibility(View.GONE);
			progressLoad.setVisibility(View.GONE);
			// Example: with equipmentpage at 3, a failure sets it to 2, and the next scroll or
			// footer tap raises it to 3 again.
			if (values[0] < 0 && equipmentpage > 0) {
				// A later page that fails keeps the rows shown, and the same page is asked again.
				equipmentpage--;
				return;
			}
			if (values[0] == 1) {
				if (rows != null) {
					// Pull-down replaces the list only now that a good page has arrived; other
					// loads append.
					if (isPullDown)
						equipmentList.clear();
					equipmentList.addAll(rows);
					if (equipmentAdapter != null)
						equipmentAdapter.notifyDataSetChanged();
				}
				// A good reply that leaves nothing to show becomes the no-data case through a
				// second update with -1.
				if (equipmentList.isEmpty()) {
					publishProgress(-1);
				}
				equipment_list.setVisibility(View.VISIBLE);
			} else if (values[0] == -1) {
				equipment_list.setVisibility(View.GONE);
				ll_load_empty.setVisibility(View.VISIBLE);
				HpToast.showMessageBottom(context, "没有数据");

			} else if (values[0] == -2) {
				equipment_list.setVisibility(View.GONE);
				HpToast.showMessageBottom(context, "解析错误");
			} else if (values[0] == -3) {
				equipment_list.setVisibility(View.GONE);
				llNetError.setVisibility(View.VISIBLE);
			} else if (values[0] == -43) {
				equipment_list.setVisibility(View.GONE);
			}

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Nothing is bound or changed while the list is still empty.
			if (equipmentList != null && equipmentList.size() > 0) {
				if (equipmentAdapter == null) {
					updateListview(equipmentList, orderid);
				}
				// On the last page the footer goes away; otherwise it is re-added if an earlier
				// last-page reply removed it.
				if (isEnd) {
					equipment_list.removeFooterView(eq_footer);
					hadFooterView = false;
				} else {
					if (!hadFooterView) {
						equipment_list.addFooterView(eq_footer);
						hadFooterView = true;
					}
				}
				equipmentAdapter.notifyDataSetChanged();
			}
			// Closing the pull header here covers success and failure alike.
			if (isPullDown) {
				isPullDown = false;
				equipment_list.onRefreshComplete();
			}
			// Cleared last, so the next scroll, footer tap or pull-down may start a load.
			mMoreProcessing = false;
		}

	}

	/**
	 * Serves only as the scroll listener of equipment_list.
	 */
	class NextEqOnScrollListener extends MyListView {

		public NextEqOnScrollListener(Context context) {
			super(context);
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			super.onScrollStateChanged(view, scrollState);
			System.out.println("-----------------走到这里1");
			// 滚动停止且尚未到末页时加载下一页
			if (scrollState == SCROLL_STATE_IDLE) {
				System.out.println("-----------------走到这里2");
				if (!isEnd) {
					System.out.println("-----------------走到这里3");
					if (!mMoreProcessing) {
						System.out.println("-----------------走到这里4");
						mMoreProcessing = true;
						equipmentpage++;
						new LoadData().execute();
					}
				} else {
					equipment_list.removeFooterView(eq_footer); // 移除尾部加载更多
				}
			}

		}

	}

	@Override
	public void onRestart() {
		super.onRestart();
		gb=((GlobalBuffer)this.getApplication());
		try {
			shopping();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		

	}

}
