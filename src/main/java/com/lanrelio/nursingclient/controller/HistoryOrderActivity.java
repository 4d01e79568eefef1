/*
 * Shows the signed-in user's completed, terminated and cancelled orders as a paged list loaded
 * from the server. init and onResume start a LoadData task only when GlobalBuffer.userId is valid,
 * and show a login panel otherwise. LoadData fetches one page of ten orders in the background. It
 * turns each order into a row map and writes the raw order JSON into SharedPreferences under its
 * list position. It then reports a status flag that switches the visible panels, and merges the
 * rows into the list the adapter shares. The scroll listener asks for the next page and pull-down
 * reloads page 0, with mMoreProcessing and isPullDown deciding whether a load may start and
 * whether it appends or replaces.
 */
package com.lanrelio.nursingclient.controller;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class HistoryOrderActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Zero-based page index sent as pageIndex. Refresh paths set it to 0, and the scroll listener
	 * increments it before each next-page load.
	 */
	private int page = 0;
	private int requestCode_city = 2;
	/**
	 * The same list object is handed to the adapter. It is only mutated on the UI thread
	 * (onPostExecute, onResume, onClick), followed by notifyDataSetChanged.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private LinearLayout llNetError, progressLoad;
	private LinearLayout llEmpty;
	private MyListView myListView;
	private View lv_footer;
	private TextView lv_foot_more;
	private ProgressBar lv_foot_progress;
	private Context context;
	private Button btnRefresh;
	public LoadImageB loadImageB;// 图片
	private HistoryOrderAdapter adapter;
	private SharedPreferences sp;
	private SharedPreferences.Editor ed;
	/**
	 * Taken from the server's "isEnd" field, defaulting to 1 when absent. A missing field
	 * therefore counts as the last page: the footer is removed and paging stops.
	 */
	private boolean isEnd;
	private RelativeLayout mHistoryOrdersLoginLayout;
	/**
	 * True while a pull-down or next-page load runs; onPostExecute clears it. The loads started by
	 * init, onResume and onClick do not set it.
	 */
	private boolean mMoreProcessing;
	/**
	 * Set by onScroll when the last item, footer included, is on screen; read when scrolling goes
	 * idle.
	 */
	private boolean isLast = false;
	/**
	 * Marks the running load as a pull-to-refresh: onPreExecute resets page to 0 and onPostExecute
	 * replaces the list instead of appending.
	 */
	private boolean isPullDown = false;
	/**
	 * Tracks whether the footer is attached, so it is added at most once and only removed when
	 * present.
	 */
	private boolean hasFooterView = false;
	int itemposition = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, this, HistoryOrderActivity.class);
		setContentView(R.layout.activity_history_order);
		context = this;
		init();
	}

	private void init() {
		initView();
		setListener();
        // Clearing the update flag here keeps the onResume that follows onCreate from starting a
        // second load.
        if(TextUntil.isValidate(GlobalBuffer.userId)) {
            GlobalBuffer.isUpdateOrderHistory = false;
            mHistoryOrdersLoginLayout.setVisibility(View.GONE);
            new LoadData().execute();
        } else{
            mHistoryOrdersLoginLayout.setVisibility(View.VISIBLE);
        }
	}
   @Override
    public void onResume() {
        super.onResume();
        if(GlobalBuffer.isUpdateOrderHistory){
            GlobalBuffer.isUpdateOrderHistory = false;
            // Resets paging and empties the list, then notifies the adapter so no stale rows stay
            // visible while every panel is hidden for the reload.
            page = 0;
            list.clear();
            if(adapter != null) {
                adapter.notifyDataSetChanged();
            }
            llNetError.setVisibility(View.GONE);
            llEmpty.setVisibility(View.GONE);
            progressLoad.setVisibility(View.GONE);
            myListView.setVisibility(View.GONE);
            if(TextUntil.isValidate(GlobalBuffer.userId)) {
                findViewById(R.id.mHistoryOrdersLoginLayout).setVisibility(View.GONE);
                new LoadData().execute();
            } else{
                findViewById(R.id.mHistoryOrdersLoginLayout).setVisibility(View.VISIBLE);
            }
        }
    }

	private void initView() {
		btnBack = (LinearLayout) findViewById(R.id.backLayout);
		// The back button is hidden when the caller passes isFromMain true.
		btnBack.setVisibility(getIntent().getBooleanExtra("isFromMain", false) ? View.GONE : View.VISIBLE);
		btnBack.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.main_head_title);
		tvTitle.setText("历史订单");
        mHistoryOrdersLoginLayout = (RelativeLayout) findViewById(R.id.mHistoryOrdersLoginLayout);
		progressLoad = (LinearLayout) findViewById(R.id.progress_load);
		llNetError = (LinearLayout) findViewById(R.id.ll_neterror);
		btnRefresh = (Button) findViewById(R.id.btn_refresh);
		btnRefresh.setOnClickListener(this);
		llEmpty = (LinearLayout) findViewById(R.id.ll_load_empty);
		myListView = (MyListView) findViewById(R.id.my_listview);
		lv_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		lv_foot_more = (TextView) lv_footer.findViewById(R.id.listview_foot_more);
		lv_foot_progress = (ProgressBar) lv_footer.findViewById(R.id.listview_foot_progress);
		lv_footer.setClickable(false);
		// The footer is attached here, before any adapter is set; onPostExecute later removes or
		// re-adds it depending on isEnd.
		myListView.addFooterView(lv_footer);// "加载更多"添加到底部
		hasFooterView = true;
		// Private preferences holding each order's raw JSON under the key "<position>history",
		// which the row click handler reads back.
		sp = this.getSharedPreferences("HistoryOrderActivity",
				MODE_PRIVATE);
		ed = sp.edit();
	}

	private void setListener() {
		btnRefresh.setOnClickListener(this);
        llEmpty.setOnClickListener(this);
        findViewById(R.id.mHistoryOrdersLoginBtn).setOnClickListener(this);
		myListView.setOnScrollListener(new NextOnScrollListener(mImplContext));
		myListView.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull-down while another load is running starts no request. Instead a
				// one-second background wait then closes the refresh header so it does not stay
				// open.
				if (!mMoreProcessing) {
					mMoreProcessing = true;
					isPullDown = true;
					new LoadData().execute("");

				} else {
					new AsyncTask<Void, Void, Void>() {
						@Override
						protected Void doInBackground(Void... params) {
							try {
								// 暂停一秒，模拟加载过程
								Thread.sleep(1000);
							} catch (Exception e) {
								e.printStackTrace();
							}
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							// Only the header is closed; the list and page stay as they were.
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
	 * Builds each row with a fresh view, measures it with unspecified size and adds up the heights
	 * plus one divider between each pair of rows. Example: 3 rows of 100 px with a 2 px divider
	 * give 300 + 2·2 = 304 px as the ListView's height.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {

		// 获取listview的adapter

		ListAdapter listAdapter = listView.getAdapter();

		if (listAdapter == null) {

			// Without an adapter the layout height is left unchanged.
			return;

		}

		int totalHeight = 0;

		for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目

			View listItem = listAdapter.getView(i, null, listView);

			listItem.measure(0, 0); // 计算子项View 的宽高

			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度

		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();

		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));// listView.getDividerHeight()获取子项间分隔符占用的高度

		// params.height最后得到整个ListView完整显示需要的高度

		listView.setLayoutParams(params);

	}

	// 访问服务器
	public class LoadData extends AsyncTask<String, Integer, String> {
		public String returnResult = "";
		/**
		 * Rows parsed from this page. It stays null unless the response parsed as a success, which
		 * tells onPostExecute to leave the list untouched.
		 */
		private List<Map<String, Object>> rows;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (llNetError.getVisibility() == View.VISIBLE) {
				llNetError.setVisibility(View.GONE);
			}
			if (llEmpty.getVisibility() == View.VISIBLE) {
				llEmpty.setVisibility(View.GONE);
			}
			// Pull-down always restarts at page 0 and relies on the refresh header for progress.
			// Otherwise a later page shows the footer spinner and the first page shows the
			// full-screen progress panel.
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
		protected String doInBackground(String... input) {
			// Result code handed to onProgressUpdate: 1 for success, -1 for a failure or empty
			// response, and -3 for a connection error or any exception thrown while parsing.
			int flag = 1;

			try {
				HttpGetPost hg = new HttpGetPost(mImplContext);
				returnResult = hg.getContent("http://203.0.113.10:8081/NBBT/"
						+ "rest/client/orders/currentOrder.action?type=7,8,9&pageIndex="+page+"&pageSize=10", 1);
				System.out.println("分享列表       returnResult:" + returnResult);
				// A body equal to "connectionerror" is treated as a network failure, and a
				// "result":"failure" substring as no data, both before any JSON parsing.
				if (returnResult.equals("connectionerror")) {
					flag = -3;
				} else if (returnResult.contains("\"result\":\"failure\"")) {
					flag = -1;
				} else {

					JSONObject jo = new JSONObject(returnResult);
                    // isEnd is read even when the response is not a success, so a failed page can
                    // still end paging.
                    isEnd = jo.optInt("isEnd",1) != 0;
					if (Res.isSuccess(jo)) {
						// The text is parsed a second time; getJSONArray throws if "response" is
						// missing or not an array, and the catch turns that into -3.
						JSONTokener jsonParser = new JSONTokener(returnResult);
						JSONObject jobject = (JSONObject) jsonParser
								.nextValue();
						JSONArray jo_array = jobject.getJSONArray("response");
						String jo_history = jo_array.toString();
						if (jo_history.equals("null")
								|| !TextUntil.isValidate(jo_history)) {
							flag = -1;
						} else {
							// On pull-down the old rows are dropped only once the new response has
							// parsed as a success (onPostExecute), so a failed refresh leaves the
							// current list on screen.
							rows = new ArrayList<Map<String, Object>>();

							for (int m = 0; m < jo_array.length(); m++) { 
								Map<String, Object> map = new HashMap<String, Object>();
								JSONObject jo_map = jo_array.getJSONObject(m);
								String str_sp = jo_map.toString();
								// 按列表中的位置保存订单详情，供详情页读取
								ed.putString((isPullDown ? 0 : list.size()) + rows.size() + "history", str_sp);
								ed.commit();
								map.put("number", jo_map.optString("ordercode"));
								// Status codes 7, 8 and 9 map to completed, terminated and
								// cancelled labels; any other value leaves no "status" entry in
								// the map.
								if (jo_map.optString("status").equals("7")) {
									map.put("status", "已完成");
								} else if (jo_map.optString("status").equals("8")) {
									map.put("status", "已终止");
								} else if (jo_map.optString("status").equals("9")) {
									map.put("status", "已取消");
								}
								// The care type id is turned into a display name by
								// StringUtils.getCareNameById.
								map.put("style",StringUtils.getCareNameById(jo_map.optString("careid")));
								map.put("oldid", jo_map.optString("oldid"));
								map.put("nursrid", jo_map.optString("nursrid"));
								map.put("orderid", jo_map.optString("orderid"));
								map.put("name", jo_map.optString("callname"));
								String begin = jo_map.optString("orderbegin");
								String end =jo_map.optString("orderend");
								
								// Keeps the first ten characters of the begin and end values
								// joined by "~". A value shorter than ten characters throws here,
								// which makes the whole page report -3.
								map.put("time", begin.substring(0, 10)+"~"+end.subSequence(0, 10)); 
								
								//是否有设备
								String hasdevicerent =jo_map.optString("hasdevicerent");
								// optString returns "" for a missing key, so both an absent and an
								// empty hasdevicerent show "无".
								if(hasdevicerent.equals("")){
									map.put("equitment", "无");
								}else{
									map.put("equitment", "有");
								}
								
								//是否评价过
								if (TextUntil.isValidate(jo_map.optString("ispj"))) {
									map.put("evaluation", jo_map.optString("ispj"));
								} else {
									map.put("evaluation", "0");
								}
								//是否分享过
								if (TextUntil.isValidate(jo_map.optString("isfx"))) {
									map.put("share", jo_map.optString("isfx"));
								} else {
									map.put("share", "0");
								}

								rows.add(map);
							}
						}
					} else {
						if (Res.isNoData(jo)) {
							flag = -1;
						} else {
							flag = -1;
						}
					}

				}
			} catch (Exception e) {
				flag = -3; // 不能连接服务器
			}
			// Sends the flag to the UI thread, where onProgressUpdate runs before onPostExecute.
			publishProgress(flag);
			return returnResult;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// Footer text and every spinner are reset whatever the outcome.
			lv_foot_more.setText(R.string.load_more);
			lv_foot_progress.setVisibility(View.GONE);
			progressLoad.setVisibility(View.GONE);
			if (values[0] == 1) {
				myListView.setVisibility(View.VISIBLE);
			} else if (values[0] == -1) {
				myListView.setVisibility(View.GONE);
				// The empty panel is clickable and reloads page 0 through onClick.
				llEmpty.setVisibility(View.VISIBLE);
				HpToast.showMessageBottom(context, "您没有历史订单");
			} else if (values[0] == -2) {
				myListView.setVisibility(View.GONE);
				HpToast.showMessageBottom(context, "解析错误");
			} else if (values[0] == -3) {
				myListView.setVisibility(View.GONE);
				// The error panel's refresh button retries through onClick.
				llNetError.setVisibility(View.VISIBLE);
			} else if(values[0] == -43){
                myListView.setVisibility(View.GONE);
                mHistoryOrdersLoginLayout.setVisibility(View.VISIBLE);
            }
		}

		@Override
		protected void onPostExecute(String returnResult) {
			super.onPostExecute(returnResult);
			// The page's rows join the adapter's list here, on the UI thread. The adapter is
			// created once and holds this same list object, so later pages and refreshes only
			// need notifyDataSetChanged.
			if (rows != null) {
				if (isPullDown) {
					list.clear();
				}
				list.addAll(rows);
			}
			if (list != null && list.size() > 0) {
				// The adapter is created when the first non-empty result arrives and then reused;
				// later pages only need a notify.
				if (adapter == null) {
					adapter = new HistoryOrderAdapter(list);
					myListView.setAdapter(adapter);
				}
				// On the last page the footer is removed. Otherwise it is re-added if an earlier
				// last page removed it, for example before a pull-down refresh.
				if(isEnd){
					myListView.removeFooterView(lv_footer);
					hasFooterView = false;
				}else{
					if (!hasFooterView) {
						myListView.addFooterView(lv_footer);
						hasFooterView = true;
					}
				}
				adapter.notifyDataSetChanged();
			}

			// Closes the pull-down header and clears both flags, so the next scroll or pull can
			// start a load.
			if (isPullDown) {
				isPullDown = false;
				myListView.onRefreshComplete();
			}
			mMoreProcessing = false;
		}
	}

	// 滑动到底部分页
	class NextOnScrollListener extends MyListView {

		public NextOnScrollListener(Context context) {
			super(context);
		}

		/**
		 * Calls MyListView's own handling first, then records whether the list bottom is reached.
		 * Example: first 5, visible 6, total 11 gives 5 + 6 = 11, so isLast is true.
		 */
		@Override
		public void onScroll(AbsListView view, int firstVisiableItem,
				int visibleItemCount, int totalItemCount) {
			super.onScroll(view, firstVisiableItem, visibleItemCount,
					totalItemCount);
			if (firstVisiableItem + visibleItemCount == totalItemCount
					&& totalItemCount != 0) {
				isLast = true;
			} else {
				isLast = false;
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			super.onScrollStateChanged(view, scrollState);
			// The next page is requested only when scrolling stops at the bottom, more pages exist
			// and no guarded load is running. The page number is incremented before the task reads
			// it in doInBackground.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& isLast) {
				if (!isEnd) {
					if (!mMoreProcessing) {
						mMoreProcessing = true;
						page = page + 1;
						new LoadData().execute("");
					}
				}
			}
		}
	}

	/**
	 * Same bottom detection and paging rule as NextOnScrollListener, without calling through to
	 * MyListView.
	 */
	AbsListView.OnScrollListener loadListener = new AbsListView.OnScrollListener() {

		public void onScroll(AbsListView view, int firstVisiableItem,
				int visibleItemCount, int totalItemCount) {
			if (firstVisiableItem + visibleItemCount == totalItemCount
					&& totalItemCount != 0) {
				isLast = true;
			} else {
				isLast = false;
			}
		}

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& isLast) {
				if (!isEnd) {
					if (!mMoreProcessing) {
						mMoreProcessing = true;
						page = page + 1;
						new LoadData().execute("");
					}
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backLayout:
			finish(); // 返回
			break;
		case R.id.btn_refresh:
			// Retry restarts from page 0 with an emptied list, without setting isPullDown, so
			// onPreExecute shows the full-screen progress panel.
			page = 0;
			list.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			new LoadData().execute();
			break;
		case R.id.ll_load_empty:
			page = 0;
			list.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			new LoadData().execute();
			break;
        case R.id.mHistoryOrdersLoginBtn:
            // Opens the login screen with request code 1.
            startActivityForResult(new Intent(HistoryOrderActivity.this, LoginActivity.class), 1);
            break;
		}

	}
	/**
	 * Renders rows from the activity's shared list. Each row view is reused through a ViewHolder
	 * stored in its tag.
	 */
	public class HistoryOrderAdapter extends BaseAdapter {
		// 需要往作用于listview的数据集
		private List<Map<String, Object>> data;
		private LayoutInflater layoutInflater;

		public HistoryOrderAdapter(List<Map<String, Object>> data) {
			this.data = data;
			layoutInflater = LayoutInflater.from(context); // 加载布局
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
			// The list position serves as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = layoutInflater.inflate(
						R.layout.historyorder_listview, null);
				viewHolder.ll_todetil = (LinearLayout) convertView
						.findViewById(R.id.ll_todetilactivity);
				viewHolder.rl_orderdetail = (RelativeLayout) convertView.findViewById(R.id.rl_orderdetail);
				viewHolder.rl_nursedman = (RelativeLayout) convertView.findViewById(R.id.rl_nursedman);
				viewHolder.tv_ordernumber = (TextView) convertView.findViewById(R.id.tv_ordernumber);
				viewHolder.tv_status = (TextView) convertView
						.findViewById(R.id.tv_status);// 状态
				viewHolder.tv_style = (TextView) convertView
						.findViewById(R.id.tv_style);// 服务名
				viewHolder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);// 称呼
				viewHolder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);// 服务起止日期
				viewHolder.tv_equitment = (TextView) convertView
						.findViewById(R.id.tv_equitment);// 有无租赁设备
				viewHolder.tv_evaluation = (TextView) convertView
						.findViewById(R.id.tv_evaluation);// 评价
				viewHolder.tv_share = (TextView) convertView
						.findViewById(R.id.tv_share);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
            viewHolder.tv_ordernumber.setText("订单编号： "+(String) data.get(position).get("number"));
			viewHolder.tv_status
					.setText((String) data.get(position).get("status"));
			viewHolder.tv_style
					.setText((String) data.get(position).get("style"));
			viewHolder.tv_name
					.setText((String) data.get(position).get("name"));
			viewHolder.tv_time
					.setText((String) data.get(position).get("time"));
			viewHolder.tv_equitment.setText((String) data.get(position).get(
					"equitment"));
			// Listeners are set again on every bind, so a recycled view acts for its current
			// position. The detail screen receives the raw order JSON stored under position +
			// "history", or "" when no such key exists.
			viewHolder.rl_orderdetail
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View arg0) {
							Intent clientorder = new Intent();
							clientorder.putExtra("data", sp.getString(
									position + "history", ""));
							clientorder.setClass(HistoryOrderActivity.this,
									OrderDetailActivity.class);
							startActivity(clientorder);
						}
					});
			// Opens the person's screen with the order's oldid passed as "oldId".
			viewHolder.rl_nursedman.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					Intent nursedman = new Intent(HistoryOrderActivity.this,
							NursedManActivity.class);
					nursedman.putExtra("oldId", (String) data.get(position).get("oldid"));//传递参数：老人ID
					startActivity(nursedman);
				}
			});

			// Clickability of the evaluate button is first set by status (completed and terminated
			// on, cancelled off), and an order already evaluated then turns it off.
			if (data.get(position).get("status").equals("已完成")) {
				viewHolder.tv_evaluation.setClickable(true);
			} else if (data.get(position).get("status").equals("已终止")) {
				
					viewHolder.tv_evaluation.setClickable(true);
			} else if (data.get(position).get("status").equals("已取消")) {
				viewHolder.tv_evaluation.setClickable(false);
			}

			// 已评价
			if (data.get(position).get("evaluation").equals("1")) {
				viewHolder.tv_evaluation
						.setBackgroundResource(R.drawable.bg_evaluate);
				viewHolder.tv_evaluation.setClickable(false);
			} else {
				viewHolder.tv_evaluation
						.setBackgroundResource(R.drawable.bg_btn_white);
			}
			// 已分享
			if (data.get(position).get("share").equals("1")) {
				
				viewHolder.tv_share.setBackgroundResource(R.drawable.bg_share);
				} else {
					
					viewHolder.tv_share.setBackgroundResource(R.drawable.bg_btn_white);
				
			}

			

			return convertView;
		}

		/**
		 * Holds the row's views so findViewById runs only when a row layout is inflated.
		 */
		public final class ViewHolder {
			public LinearLayout ll_todetil;
			public RelativeLayout rl_orderdetail, rl_nursedman;
			public TextView tv_ordernumber, tv_status,
					tv_style, tv_name, tv_time, tv_equitment, tv_evaluation,
					tv_share;
		}

		

		
	}

	public final class ViewHolder {
		public LinearLayout ll_todetil;
		public TextView tv_ordernumber, tv_status,
				tv_style, tv_name, tv_time, tv_equitment, tv_evaluation,
				tv_share;
	}
	
}
