/*
 * Shows the signed-in user's pending orders as a paged, pull-to-refresh list, with the rows
 * fetched from the server by the LoadData task. init or onResume starts the first page. Reaching
 * the bottom while the list is idle loads the next page, and pulling down reloads page zero. Every
 * page parsed on the background thread is merged into the shared list on the UI thread, and
 * HistoryOrderAdapter renders that list. Each order's raw JSON is also stored in SharedPreferences
 * under its list position, so the detail screen can be opened with the full record.
 */
package com.lanrelio.nursingclient.controller;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrelio.nursingclient.BaseActivity;
import com.lanrelio.nursingclient.R;
import com.lanrelio.nursingclient.util.HpToast;
import com.lanrelio.nursingclient.util.HttpGetPost;
import com.lanrelio.nursingclient.util.Res;
import com.lanrelio.nursingclient.util.StringUtils;
import com.lanrelio.nursingclient.util.TextUntil;
import com.lanrelio.nursingclient.util.image.LoadImageB;
import com.lanrelio.nursingclient.view.MyListView;
import com.lanrelio.nursingclient.view.MyListView.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class UnservicedOrderActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * Zero-based page index sent as pageIndex. Scrolling to the bottom increments it, and a
	 * pull-down or reset sets it back to 0.
	 */
	private int page = 0;
	private int requestCode_city = 2;
	private Context context;
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private RelativeLayout mHistoryOrdersLoginLayout;
	private HistoryOrderAdapter adapter;
	private LinearLayout progressLoad;
	private LinearLayout llNetError;
	private Button btnRefresh;
	private LinearLayout llEmpty;
	private MyListView myListView;
	/**
	 * Page size sent as pageSize, so each request asks for at most three orders.
	 */
	private int PRECOUNT = 3;
	/**
	 * Set from the server's isEnd field after each load. While it is true, no further pages are
	 * requested and the footer is removed.
	 */
	private boolean isEnd;
	/**
	 * True when the last adapter row is on screen. Read together with the idle scroll state to
	 * decide when to fetch the next page.
	 */
	private boolean isLast = false;
	private View lv_footer;
	private TextView lv_foot_more;
	private ProgressBar lv_foot_progress;
	/**
	 * Marks a pull-down reload. LoadData then requests page 0, writes preference keys starting at
	 * 0, and replaces the list instead of appending to it.
	 */
	private boolean isPullDown = false;
	/**
	 * Tracks whether lv_footer is attached, so the footer is never added twice or re-added after
	 * isEnd removed it.
	 */
	private boolean hasFooterView = false;
	/**
	 * Guards scroll-triggered and pull-down loads against overlapping. It is set before they start
	 * and cleared at the end of onPostExecute.
	 */
	private boolean mMoreProcessing;
	/**
	 * Holds the order JSON keyed by position. LoadData assigns it, and the row click handler reads
	 * it.
	 */
	private SharedPreferences sp;
	private Editor ed;

	public LoadImageB loadImageB;

	int itemposition = 0;

	AbsListView.OnScrollListener loadListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScroll(AbsListView view, int firstVisiableItem,
				int visibleItemCount, int totalItemCount) {
			if (firstVisiableItem + visibleItemCount == totalItemCount
					&& totalItemCount != 0) {
				isLast = true;
			} else {
				isLast = false;
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == SCROLL_STATE_IDLE && isLast && !isEnd
					&& !mMoreProcessing) {
				mMoreProcessing = true;
				page++;
				new LoadData().execute("");
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, UnservicedOrderActivity.this,
				UnservicedOrderActivity.class);
		setContentView(R.layout.activity_unserviced_order);
		context = this;
		init();
	}

	private void init() {
		initView();
		setListener();

		// The update flag is cleared before the first load so that the onResume call that follows
		// onCreate does not start a second load.
		if (TextUntil.isValidate(GlobalBuffer.userId)) {

			GlobalBuffer.isUpdateOrderUnserviced = false;
			mHistoryOrdersLoginLayout.setVisibility(View.GONE);
			new LoadData().execute();
		} else {
			mHistoryOrdersLoginLayout.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Another screen can set this flag to force a full reload. Every state view is hidden
		// first so that LoadData's onPreExecute can show the full-screen progress for page 0.
		if (GlobalBuffer.isUpdateOrderUnserviced) {
			GlobalBuffer.isUpdateOrderUnserviced = false;
			page = 0;
			list.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			llNetError.setVisibility(View.GONE);
			llEmpty.setVisibility(View.GONE);
			progressLoad.setVisibility(View.GONE);
			myListView.setVisibility(View.GONE);
			if (TextUntil.isValidate(GlobalBuffer.userId)) {
				findViewById(R.id.mHistoryOrdersLoginLayout).setVisibility(
						View.GONE);
				new LoadData().execute();
			} else {
				findViewById(R.id.mHistoryOrdersLoginLayout).setVisibility(
						View.VISIBLE);
			}

		}

	}

	private void initView() {

		btnBack = (LinearLayout) findViewById(R.id.backLayout);
		// When opened from the main screen, the back button is hidden, and LoadData also requests
		// the in-service status.
		btnBack.setVisibility(getIntent().getBooleanExtra("isFromMain", false) ? View.GONE : View.VISIBLE);
		btnBack.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.main_head_title);
		tvTitle.setText("待服务订单");

		mHistoryOrdersLoginLayout = (RelativeLayout) findViewById(R.id.mHistoryOrdersLoginLayout);
		progressLoad = (LinearLayout) findViewById(R.id.progress_load);
		llNetError = (LinearLayout) findViewById(R.id.ll_neterror);
		btnRefresh = (Button) findViewById(R.id.btn_refresh);
		btnRefresh.setOnClickListener(this);
		llEmpty = (LinearLayout) findViewById(R.id.ll_load_empty);
		myListView = (MyListView) findViewById(R.id.my_listview);
		// The footer shows the "load more" text and a spinner while later pages load. It is
		// attached from the start, and LoadData removes it once isEnd is true.
		lv_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		lv_foot_more = (TextView) lv_footer
				.findViewById(R.id.listview_foot_more);
		lv_foot_progress = (ProgressBar) lv_footer
				.findViewById(R.id.listview_foot_progress);
		lv_footer.setClickable(false);
		myListView.addFooterView(lv_footer);
		hasFooterView = true;
	}

	private void setListener() {
		btnRefresh.setOnClickListener(this);
		llEmpty.setOnClickListener(this);
		findViewById(R.id.mHistoryOrdersLoginBtn).setOnClickListener(this);
		// Replaces any scroll listener with NextOnScrollListener, which triggers the paging loads.
		myListView.setOnScrollListener(new NextOnScrollListener(mImplContext));
		myListView.setonRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				// If no load is running, page 0 is reloaded. Otherwise a dummy task waits one
				// second and then ends the refresh, so the pull indicator does not stay up.
				if (!mMoreProcessing) {
					mMoreProcessing = true;
					isPullDown = true;
					new LoadData().execute("");
				} else {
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
						@Override
						protected void onPostExecute(Void result) {
							isPullDown = false;
							myListView.onRefreshComplete();
						}
					}.execute();
				}
				
			}
		});

	}

	public void setListViewHeight(ListView listv) {

		setListViewHeightBasedOnChildren(listv);
	}

	/**
	 * Measures every adapter row with unspecified constraints and sets the ListView height to
	 * their sum plus the dividers between them. It returns without changing anything when there is
	 * no adapter.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
			// listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// For example, 3 rows of 100 px with a 2 px divider give 300 + 2 × 2 = 304 px.
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mHistoryOrdersLoginBtn:
			// The login screen is started with request code 1.
			this.startActivityForResult(new Intent(this, LoginActivity.class),
					1);
			break;
		case R.id.ll_load_empty:
			// Tapping the empty view resets to page 0 and clears the rows before reloading, the
			// same as the refresh button below.
			page = 0;
			list.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			new LoadData().execute();
			break;
		case R.id.backLayout:
			finish();
			break;
		case R.id.btn_refresh:
			page = 0;
			list.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			new LoadData().execute();
			break;
		default:
			break;
		}
	}

	/** Results forwarded by OrdersGroupActivity; the login result reloads through onResume. */
	public void onChildActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Fetches one page of orders. onPreExecute picks the loading indicator, doInBackground
	 * requests and parses the page into rows, onProgressUpdate shows the outcome, and
	 * onPostExecute merges rows into the shared list.
	 */
	public class LoadData extends AsyncTask<String, Integer, String> {

		public String returnResult = "";
		private List<Map<String, Object>> rows;

		@Override
		protected void onPreExecute() {
			// 显示进度
			super.onPreExecute();
			if (llNetError.getVisibility() == View.VISIBLE) {
				llNetError.setVisibility(View.GONE);
			}
			if (llEmpty.getVisibility() == View.VISIBLE) {
				llEmpty.setVisibility(View.GONE);
			}
			// A pull-down already has its own indicator, so it only forces page 0. A later page
			// shows the footer spinner, and page 0 shows the full-screen progress.
			if (isPullDown) {
				page = 0;
			} else {
				if (page > 0) {
					lv_foot_more.setText(R.string.load_ing);
					lv_foot_progress.setVisibility(View.VISIBLE);
				} else {
					progressLoad.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		protected String doInBackground(String... params) {
			// Outcome code passed to onProgressUpdate: 1 for parsed rows, -1 for a failure result
			// or no data, and -3 for a connection error or any exception.
			int flag = 0;
			try {
				// The query asks for statuses 0 and 1, or 0, 1 and 2 when opened from the main
				// screen, and passes the current page and PRECOUNT.
				HttpGetPost httpgetpost = new HttpGetPost(mImplContext);
				// 0未接单 1待服务; as the orders tab's current orders also 2服务中
				returnResult = httpgetpost
						.getContent(
								"http://203.0.113.10:8081/NBBT/rest/client/orders/currentOrder.action?type="
										+ (getIntent().getBooleanExtra("isFromMain", false) ? "0,1,2" : "0,1") + "&pageIndex="
										+ page + "&pageSize=" + PRECOUNT, 1);
				System.out.println("分享列表       returnResult:" + returnResult);
				// The string "connectionerror" is how HttpGetPost reports a failed request here,
				// and it maps to the network-error view.
				if (!returnResult.equals("connectionerror")) {
					// A plain substring check catches a failure result before any JSON is parsed.
					if (returnResult.contains("\"result\":\"failure\"")) {
						flag = -1;
					} else {
						JSONObject jo = new JSONObject(returnResult);
						// A missing isEnd field counts as the last page, because the default of 1
						// is not 0.
						isEnd = (jo.optInt("isEnd", 1) != 0);
						if (Res.isSuccess(jo)) {

							JSONTokener jsonParser = new JSONTokener(
									returnResult);
							JSONObject jobject = (JSONObject) jsonParser
									.nextValue();
							JSONArray jo_array = jobject
									.getJSONArray("response");

							String jo_history = jo_array.toString();
							// An empty response array still takes the parse branch below with flag
							// 1. Only a "null" text or a value that fails TextUntil.isValidate
							// gives -1.
							if (jo_history.equals("null")
									|| !TextUntil.isValidate(jo_history)) {
								flag = -1;

							} else {
								flag = 1;
								rows = new ArrayList<Map<String, Object>>();
								for (int m = 0; m < jo_array.length(); m++) {

									Map<String, Object> map = new HashMap<String, Object>();
									JSONObject jo_map = jo_array.getJSONObject(m);
									String str_sp = jo_map.toString();
									// Each order's JSON is stored under its absolute list
									// position. The key is computed as a number before
									// "unserviced" is appended, so with 3 rows already listed and
									// the second row of this page, the key is "4unserviced". A
									// pull-down starts from 0, because its page replaces the list.
									sp = getSharedPreferences("UnservicedOrderActivity", MODE_PRIVATE);
									ed = sp.edit();
									// 以该订单在列表中的位置为键保存
									ed.putString((isPullDown ? 0 : list.size()) + rows.size() + "unserviced", str_sp);
									ed.commit();
									
									map.put("number",
											jo_map.optString("ordercode"));
									map.put("oldid", jo_map.optString("oldid"));
									// Status codes 0, 1 and 2 map to display labels. Any other
									// code leaves "status" absent from the map.
									if (jo_map.optString("status").equals("0")) {
										map.put("status", "未接单");
									} else if (jo_map.optString("status").equals("1")) {
										map.put("status", "待服务");
									} else if (jo_map.optString("status").equals("2")) {
										map.put("status", "服务中");
									}
									map.put("style",
											StringUtils.getCareNameById(jo_map
													.optString("careid")));
									map.put("nursrid", jo_map.optString("nursrid"));
									map.put("orderid", jo_map.optString("orderid"));
									map.put("name", jo_map.optString("callname"));
									String begin = jo_map.optString("orderbegin");
									String end = jo_map.optString("orderend");
									// Only the first ten characters of the start and end values
									// are kept and joined with "~". This requires both strings to
									// have at least ten characters, or substring throws and the
									// page ends with flag -3.
									map.put("time",
											begin.substring(0, 10) + "~"
													+ end.subSequence(0, 10));
									String hasdevicerent = jo_map
											.optString("hasdevicerent");
									// An empty hasdevicerent field shows "无", and any other value
									// shows "有".
									if (hasdevicerent.equals("")) {
										map.put("equitment", "无");
									} else {
										map.put("equitment", "有");
									}
									// Missing or invalid evaluation and share flags default to
									// "0", so the adapter's equals checks always find a string.
									if (TextUntil
											.isValidate(jo_map.optString("ispj"))) {
										map.put("evaluation",
												jo_map.optString("ispj"));
									} else {
										map.put("evaluation", "0");
									}
									if (TextUntil
											.isValidate(jo_map.optString("isfx"))) {
										map.put("share", jo_map.optString("isfx"));
									} else {
										map.put("share", "0");
									}
									rows.add(map);
								}
							}
						} else if (Res.isNoData(jo)) {
							// 没有数据（请求成功）
							flag = -1;
						} else {
							flag = -1;
						}
					}
				} else {
					flag = -3;
				}
			} catch (Exception e) {
				flag = -3;
			}
			// The outcome is published before returning, so onProgressUpdate updates the views
			// before onPostExecute merges the rows.
			publishProgress(flag);
			return returnResult;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			lv_foot_more.setText(R.string.load_more);
			lv_foot_progress.setVisibility(View.GONE);
			progressLoad.setVisibility(View.GONE);
			// All spinners are reset first, and then the list, empty view, or network-error view
			// is shown according to the flag.
			if (values[0] == 1) {
				myListView.setVisibility(View.VISIBLE);
			} else if (values[0] == -1) {
				myListView.setVisibility(View.GONE);
				llEmpty.setVisibility(View.VISIBLE);
				HpToast.showMessageBottom(UnservicedOrderActivity.this,
						"您没有待服务订单");
			} else if (values[0] == -2) {
				myListView.setVisibility(View.GONE);
				HpToast.showMessageBottom(UnservicedOrderActivity.this,
						"解析错误");
			} else if (values[0] == -3) {
				myListView.setVisibility(View.GONE);
				llNetError.setVisibility(View.VISIBLE);
			} else if (values[0] == -43) {
				myListView.setVisibility(View.GONE);
				mHistoryOrdersLoginLayout.setVisibility(View.VISIBLE);
			}

		}

		@Override
		protected void onPostExecute(String returnResult) {
			super.onPostExecute(returnResult);
			// the rows of the page join the adapter's list here, on the UI thread
			if (rows != null) {
				// The rows are merged here on the UI thread, so the adapter's list is never
				// modified from the background thread. A failed page leaves rows null, and the
				// list stays as it was.
				if (isPullDown) {
					list.clear();
				}
				list.addAll(rows);
			}
			if (list != null && list.size() > 0) {
				// The adapter is created only once and keeps a reference to this same list. Later
				// pages only need notifyDataSetChanged.
				if (adapter == null) {
					adapter = new HistoryOrderAdapter(list);
					myListView.setAdapter(adapter);
				}
				// The footer is detached on the last page and reattached if a later reload reports
				// that more pages remain.
				if (isEnd) {
					myListView.removeFooterView(lv_footer);
					hasFooterView = false;
				} else {
					if (!hasFooterView) {
						myListView.addFooterView(lv_footer);
						hasFooterView = true;
					}
				}
				adapter.notifyDataSetChanged();
			}
			if (isPullDown) {
				isPullDown = false;
				myListView.onRefreshComplete();
			}
			// Clearing the guard last lets the next scroll or pull-down start a new load.
			mMoreProcessing = false;
		}

	}

	/**
	 * Binds each order map to a row of historyorder_listview. It reads the activity's shared list
	 * directly, so its count follows every merge.
	 */
	public class HistoryOrderAdapter extends BaseAdapter {
		private List<Map<String, Object>> data;
		private LayoutInflater layoutInflater;

		public HistoryOrderAdapter(List<Map<String, Object>> data) {
			this.data = data;
			this.layoutInflater = LayoutInflater.from(context);

		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// 自定义视图
			ViewHolder listHolder;
			// The holder caches the row's child views on the recycled view, so findViewById runs
			// only when a row is first inflated.
			if (convertView == null) {
				listHolder = new ViewHolder();
				convertView = layoutInflater.inflate(
						R.layout.historyorder_listview, null);

				listHolder.rl_orderdetail = (RelativeLayout) convertView
						.findViewById(R.id.rl_orderdetail);
				listHolder.rl_nursedman = (RelativeLayout) convertView
						.findViewById(R.id.rl_nursedman);
				listHolder.ll_todetil = (LinearLayout) convertView
						.findViewById(R.id.ll_todetilactivity);
				listHolder.tv_ordernumber = (TextView) convertView
						.findViewById(R.id.tv_ordernumber);
				listHolder.tv_status = (TextView) convertView
						.findViewById(R.id.tv_status);
				listHolder.tv_style = (TextView) convertView
						.findViewById(R.id.tv_style);
				listHolder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				listHolder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				listHolder.tv_equitment = (TextView) convertView
						.findViewById(R.id.tv_equitment);
				listHolder.tv_evaluation = (TextView) convertView
						.findViewById(R.id.tv_evaluation);
				listHolder.tv_share = (TextView) convertView
						.findViewById(R.id.tv_share);

				convertView.setTag(listHolder);// 绑定ViewHolder对象
			} else {
				listHolder = (ViewHolder) convertView.getTag();// 取出ViewHolder对象
			}
			listHolder.tv_ordernumber.setText("订单编号： "
					+ data.get(position).get("number"));
			listHolder.tv_status.setText((String) data.get(position).get(
					"status"));
			listHolder.tv_style.setText((String) data.get(position).get("style"));
			listHolder.tv_name.setText((String) data.get(position).get("name"));
			listHolder.tv_time.setText((String) data.get(position).get("time"));
			listHolder.tv_equitment.setText((String) data.get(position).get(
					"equitment"));
			
			// The position is captured per bind, and the detail screen receives the JSON saved
			// under that position's key, or an empty string if none was stored.
			listHolder.rl_orderdetail.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("data",  sp.getString(position+"unserviced", ""));
					intent.setClass(UnservicedOrderActivity.this, OrderDetailActivity.class);
					startActivity(intent);
				}
			});
			// Opens the equipment screen for this row's orderid.
			listHolder.tv_equitment.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(UnservicedOrderActivity.this, EquipmentActivity.class);
					intent.putExtra("orderid", (String) data.get(position).get("orderid"));
					startActivity(intent);
				}
			});
			// Opens the cared-for person's screen with this row's oldid.
			listHolder.rl_nursedman.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(
							UnservicedOrderActivity.this,
							NursedManActivity.class);
					intent.putExtra("oldId",
							(String) data.get(position).get("oldid"));
					startActivity(intent);

				}
			});

			// 1.根据订单状态设置评价是否可点击
			if (data.get(position).get("status").equals("已完成")) {
				listHolder.tv_evaluation.setClickable(true);
			} else if (data.get(position).get("status").equals("已终止")) {
				listHolder.tv_evaluation.setClickable(true);
			} else if (data.get(position).get("status").equals("已取消")) {
				listHolder.tv_evaluation.setClickable(false);
			}
			// 2.评价
			if (data.get(position).get("evaluation").equals("1")) {
				// An evaluation value of "1" shows the evaluated background and disables clicks.
				// Any other value shows the white background.
				listHolder.tv_evaluation
						.setBackgroundResource(R.drawable.bg_evaluate);
				listHolder.tv_evaluation.setClickable(false);
			} else {
				listHolder.tv_evaluation
						.setBackgroundResource(R.drawable.bg_btn_white);
			}
			// 3.分享
			if (data.get(position).get("share").equals("1")) {
				// A share value of "1" shows the shared background, and any other value shows the
				// white one.
				listHolder.tv_share.setBackgroundResource(R.drawable.bg_share);
			} else {
				listHolder.tv_share
						.setBackgroundResource(R.drawable.bg_btn_white);
			}

			return convertView;
		}

		public final class ViewHolder {

			public TextView tv_ordernumber;
			public TextView tv_status;
			public TextView tv_style;
			public TextView tv_name;
			public TextView tv_time;
			public TextView tv_equitment;
			public TextView tv_evaluation;
			public TextView tv_share;
			public LinearLayout ll_todetil;
			public RelativeLayout rl_orderdetail;
			public RelativeLayout rl_nursedman;
		}

	}

	/**
	 * Used as the list's scroll listener. It forwards each event to MyListView's own handling
	 * first and then applies the paging check.
	 */
	class NextOnScrollListener extends MyListView {
		public NextOnScrollListener(Context context) {
			super(context);
		}
		@Override
		public void onScroll(AbsListView view, int firstVisiableItem, int visibleItemCount,
				int totalItemCount) {
			super.onScroll(view, firstVisiableItem, visibleItemCount, totalItemCount);
			// With first = 6, visible = 3 and total = 9, the last row is visible, so isLast
			// becomes true. An empty list never counts as at the end.
			if (firstVisiableItem + visibleItemCount == totalItemCount && totalItemCount != 0) {
				isLast = true;
			} else {
				isLast = false;
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			super.onScrollStateChanged(view, scrollState);
			// The next page is requested only when scrolling stops at the bottom, more pages
			// remain and no other load is running. page is incremented before LoadData reads it.
			if (scrollState == SCROLL_STATE_IDLE && isLast && !isEnd
					&& !mMoreProcessing) {
				mMoreProcessing = true;
				page++;
				new LoadData().execute("");
			}
		}
	}

	public final class ViewHolder {
		public LinearLayout ll_todetil;
		public TextView tv_equitment;
		public TextView tv_evaluation;
		public TextView tv_name;
		public TextView tv_ordernumber;
		public TextView tv_share;
		public TextView tv_status;
		public TextView tv_style;
		public TextView tv_time;
	}

}
