/*
 * Shows the signed-in user's cash and voucher balances above a paged list of orders, each with up
 * to two inline bill rows. LoadData fetches one page in the background, reads the balances and
 * order rows, and publishes a result code that chooses among the list, empty, network-error and
 * login views. onPostExecute then merges the rows into the list the adapter shares and shows or
 * hides the load-more footer. Scrolling to the bottom loads the next page, pull-to-refresh reloads
 * page 0 and replaces the rows, and mMoreProcessing keeps these from starting a second load while
 * one runs. isPullDown tells LoadData whether to reset the page and clear the list.
 */
package com.lanrelio.nursingclient.controller;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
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
import com.lanrelio.nursingclient.util.Trace;
import com.lanrelio.nursingclient.util.image.LoadImageB;
import com.lanrelio.nursingclient.view.MyListView;
import com.lanrelio.nursingclient.view.MyListView.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户管理
 */
public class CashesActivity extends BaseActivity implements OnClickListener {

	/**
	 * Caches the views of one bill_item row, so a recycled row is bound without calling
	 * findViewById again.
	 */
	private static class ViewHolder {
		LinearLayout ll_all;
		TextView tv_none;
		TextView tv_orderNumber;
		TextView tv_status;
		RelativeLayout mBillItemOneLayout;
		RelativeLayout mBillItemTwoLayout;
		TextView mBillItemOneContent;
		TextView mBillItemTwoContent;
		TextView mBillItemMoreContent;
		TextView mBillItemOnePayBtn;
		TextView mBillItemTwoPayBtn;

	}

	/**
	 * Holds the same list instance as the activity, so rows that onPostExecute appends show up
	 * after notifyDataSetChanged without a new adapter.
	 */
	class MyAdapter extends BaseAdapter {
		public List<JSONObject> listData;
		/**
		 * Reassigned on every getView call to the holder of the row being bound.
		 */
		ViewHolder viewHolder = null;

		public MyAdapter(List<JSONObject> list) {
			super();
			this.listData = list;
		}

		@Override
		public int getCount() {
			return this.listData.size();
		}

		@Override
		public JSONObject getItem(int position) {
			return this.listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			JSONObject obj = getItem(position);
			// Uses the order's "orderid" as the row id; optLong gives 0 when the key is missing.
			return obj.optLong("orderid");
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				viewHolder = new ViewHolder();
				LayoutInflater inflater = getLayoutInflater();
				convertView = inflater.inflate(R.layout.bill_item, null);
				viewHolder.ll_all = (LinearLayout) convertView.findViewById(R.id.ll_all);
				viewHolder.tv_none = (TextView) convertView.findViewById(R.id.tv_none);
				viewHolder.tv_orderNumber = (TextView) convertView.findViewById(R.id.tv_orderNumber);
				viewHolder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
				viewHolder.mBillItemOneLayout = (RelativeLayout) convertView.findViewById(R.id.mBillItemOneLayout);
				viewHolder.mBillItemTwoLayout = (RelativeLayout) convertView.findViewById(R.id.mBillItemTwoLayout);
				viewHolder.mBillItemOneContent = (TextView) convertView.findViewById(R.id.mBillItemOneContent);
				viewHolder.mBillItemTwoContent = (TextView) convertView.findViewById(R.id.mBillItemTwoContent);
				viewHolder.mBillItemMoreContent = (TextView) convertView.findViewById(R.id.mBillItemMoreContent);
				viewHolder.mBillItemOnePayBtn = (TextView) convertView.findViewById(R.id.mBillItemOnePayBtn);
				viewHolder.mBillItemTwoPayBtn = (TextView) convertView.findViewById(R.id.mBillItemTwoPayBtn);
				// Set once when the row is inflated, since the flag stays on the recycled view's
				// paint.
				viewHolder.mBillItemMoreContent.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final JSONObject jsonObject = getItem(position);
			Trace.e("j0billList--------------------    "+jsonObject);
			viewHolder.tv_orderNumber.setText(jsonObject.optString("ordercode"));
			// The status column shows the care name mapped from "careid", not a payment status.
			viewHolder.tv_status.setText(StringUtils.getCareNameById(jsonObject.optString("careid")));
			try {
				// billList arrives as a JSON string; a missing or malformed value throws
				// JSONException, caught below, so only the order number and care name are set for
				// that row.
				JSONArray billList=new JSONArray( jsonObject.optString("billList"));
				if(billList!=null&&billList.length()>0){
					viewHolder.mBillItemOneLayout.setVisibility(View.VISIBLE);
					// Only the first two bills are shown inline; the rest are reached through the
					// "more" link.
					final JSONObject firstBill=(JSONObject) billList.get(0);
					//定金金额不显示账单天数安排
					if("定金".equals(firstBill.optString("billname"))){
						viewHolder.tv_none.setVisibility(View.GONE);
						// For a deposit bill with totalpay "500" this builds "定金  500元(" +
						// translated status + ")", with no month prefix.
						viewHolder.mBillItemOneContent.setText("定金  "+firstBill.optString("totalpay")+"元("
								+StringUtils.translateBillPayType(firstBill.optString("paystatus"))+")");  
						viewHolder.mBillItemOnePayBtn.setVisibility(View.VISIBLE);
						viewHolder.mBillItemOnePayBtn.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// The deposit screen gets the whole order JSON as a string extra,
								// not just the bill.
								Intent it=new Intent(CashesActivity.this, CheckHandselPayActivity.class);
								it.putExtra("orderInfo", jsonObject.toString());
								it.putExtra("billIndex ", 0);
								Trace.e("BILL_URL       returnR----------------0      "+jsonObject.toString());
								startActivity(it);
							}
						});
					}else{
						viewHolder.tv_none.setVisibility(View.GONE);
						// Non-deposit bills use the month-based text from buildBillContent.
						viewHolder.mBillItemOneContent.setText(buildBillContent(firstBill.optString("monthday"),
								firstBill.optString("totalpay"), firstBill.optString("paystatus")));
						viewHolder.mBillItemOnePayBtn.setVisibility(View.VISIBLE);
						viewHolder.mBillItemOnePayBtn.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {

								// Monthly bills go to MothPayActivity in one "json" extra that
								// wraps the order string and the bill index, here 0 for the first
								// bill.
								Intent it=new Intent(CashesActivity.this, MothPayActivity.class);
								Trace.e("javacheck------------     "+jsonObject.toString());
								JSONObject js=new JSONObject();
								try {
									js.put("orderInfo", jsonObject.toString());
									js.put("billIndex", 0);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								it.putExtra("json", js.toString());
								startActivity(it);

							}
						});
					}
					Trace.e("paystatus111-----------   "+firstBill.optString("paystatus"));
					// Status "02" labels the button 查看 (view) and "01" labels it 支付 (pay); any
					// other status leaves the button text unchanged.
					if(firstBill.optString("paystatus").equals("02")){
						viewHolder.mBillItemOnePayBtn.setText("查看");
					}else if(firstBill.optString("paystatus").equals("01")){
						viewHolder.mBillItemOnePayBtn.setText("支付");
					}

					// The second bill row is shown only when the order has at least two bills;
					// otherwise it is hidden so a recycled row does not keep it.
					if (billList.length() > 1) {
						viewHolder.tv_none.setVisibility(View.GONE);
						viewHolder.mBillItemTwoLayout.setVisibility(View.VISIBLE);
						final JSONObject secondBill=(JSONObject) billList.get(1);

						Trace.e("j0billList111--------------------    "+secondBill);
						viewHolder.mBillItemTwoContent.setText(buildBillContent(secondBill.optString("monthday"),
								secondBill.optString("totalpay"),secondBill.optString("paystatus")));
						if(secondBill.optString("paystatus").equals("02")){
							viewHolder.mBillItemTwoPayBtn.setText("查看");
						}else if(secondBill.optString("paystatus").equals("01")){
							viewHolder.mBillItemTwoPayBtn.setText("支付");
						}
						Trace.e("paystatus111-----------   "+secondBill.optString("paystatus"));
						viewHolder.mBillItemTwoPayBtn.setVisibility(View.VISIBLE);
						viewHolder.mBillItemTwoPayBtn.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {

								Intent it=new Intent(CashesActivity.this, MothPayActivity.class);
								Trace.e("javacheck------------     "+jsonObject.toString());
								JSONObject js=new JSONObject();
								try {
									js.put("orderInfo", jsonObject.toString());
									// Index 1 tells the pay screen to use the second bill of the
									// same order.
									js.put("billIndex", 1);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								it.putExtra("json", js.toString());
								startActivity(it);
							}
						});
					} else {
						viewHolder.mBillItemTwoLayout.setVisibility(View.GONE);
					}
					// With three or more bills the underlined "more" link opens OrdersCostActivity
					// with the full order, where every bill can be seen.
					if (billList.length() > 2) {
						viewHolder.tv_none.setVisibility(View.GONE);
						viewHolder.mBillItemMoreContent.setVisibility(View.VISIBLE);
						viewHolder.mBillItemMoreContent.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent it = new Intent(CashesActivity.this, OrdersCostActivity.class);
								Trace.e("ordercost--------   "+jsonObject.toString());
								it.putExtra("orderInfo", jsonObject.toString());
								startActivity(it);
							}
						});
					} else {
						viewHolder.mBillItemMoreContent.setVisibility(View.GONE);
					}
				}else{
					Trace.e("length11111111--------------------    ");
					// An empty bill array shows the "none" text and hides all bill rows and the
					// more link.
					viewHolder.tv_none.setVisibility(View.VISIBLE);
					viewHolder.mBillItemOneLayout.setVisibility(View.GONE);
					viewHolder.mBillItemTwoLayout.setVisibility(View.GONE);
					viewHolder.mBillItemMoreContent.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}

	}

	public LoadImageB loadImageB;
	private Context context;
	/**
	 * Zero-based page index sent as pageIndex; the scroll listener increments it and refresh paths
	 * reset it to 0.
	 */
	private int page = 0;
	private List<JSONObject> list = new ArrayList<JSONObject>();
	/**
	 * Set by the scroll listener when the last item is on screen; read when scrolling stops.
	 */
	private boolean isLast;
	/**
	 * Written from the server's "isEnd" field; when true, no further page is requested and the
	 * footer is removed.
	 */
	private boolean isEnd;
	/**
	 * Set before any LoadData starts and cleared at the end of onPostExecute, so scroll and
	 * pull-down never run two loads at once.
	 */
	private boolean mMoreProcessing;
	/**
	 * Marks a load started by pull-to-refresh: LoadData then resets the page to 0, clears the old
	 * rows and ends the refresh animation.
	 */
	private boolean isPullDown = false;
	private MyAdapter adapter;
	private MyListView myListView;
	/**
	 * Tracks whether lv_footer is attached, so it is neither added twice nor removed when absent.
	 */
	private boolean hasFooterView;
	private View lv_footer;
	private TextView lv_foot_more; // 加载更多
	private ProgressBar lv_foot_progress; // 加载进度
	/**
	 * Written on the background thread in doInBackground and applied to mCashesNum in
	 * onPostExecute, along with daijinquan for quan_num.
	 */
	private String cashNumString;
	private String daijinquan;
	private TextView mCashesNum;
	private TextView quan_num;
	private RelativeLayout mCashesLoginLayout;
	private LinearLayout llEmpty;
	private LinearLayout progressLoad;
	private LinearLayout llNetError; // 网络错误页面 点击刷新
	int itemposition = 0;
	private Button btnRefresh;

	OnScrollListener loadListener = new OnScrollListener() {

		@Override
		public void onScroll(AbsListView view, int firstVisiableItem, int visibleItemCount, int totalItemCount) {
			if (firstVisiableItem + visibleItemCount == totalItemCount && totalItemCount != 0) {
				isLast = true;
			} else {
				isLast = false;
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && isLast) {
				if (!isEnd && !mMoreProcessing) {
					mMoreProcessing = true;
					page++;
					new LoadData().execute("");
				}
			}
		}

	};


	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Uses BaseActivity's three-argument onCreate, which also receives this instance and the
		// class.
		super.onCreate(savedInstanceState, this, CashesActivity.class);
		setContentView(R.layout.cashes_activity);
		context = this;
		init();
	}

	private void init() {
		initView();
		setListener();
		// Loads only when a user id is set; clearing isUpdateCash here stops the onResume that
		// follows onCreate from starting a second load.
		if (TextUntil.isValidate(GlobalBuffer.userId)) {
			GlobalBuffer.isUpdateCash = false;
			mCashesLoginLayout.setVisibility(View.GONE);
			new LoadData().execute();
		} else {
			mCashesLoginLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Another screen can set isUpdateCash to force a full reload: page and rows are reset and
		// every state view is hidden until LoadData's progress update picks one.
		if (GlobalBuffer.isUpdateCash) {
			GlobalBuffer.isUpdateCash = false;
			page = 0;
			list.clear();
			llNetError.setVisibility(View.GONE);
			llEmpty.setVisibility(View.GONE);
			progressLoad.setVisibility(View.GONE);
			myListView.setVisibility(View.GONE);
			if (TextUntil.isValidate(GlobalBuffer.userId)) {
				mCashesLoginLayout.setVisibility(View.GONE);
				new LoadData().execute();
			} else {
				mCashesLoginLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	private void initView() {
		mCashesNum = (TextView) findViewById(R.id.mCashesNum);
		quan_num = (TextView) findViewById(R.id.quan_num);
		mCashesLoginLayout = (RelativeLayout) findViewById(R.id.mCashesLoginLayout);
		progressLoad = (LinearLayout) findViewById(R.id.progress_load);
		llNetError = (LinearLayout) findViewById(R.id.ll_neterror);
		btnRefresh = (Button) findViewById(R.id.btn_refresh);
		btnRefresh.setOnClickListener(this);
		llEmpty = (LinearLayout) findViewById(R.id.ll_load_empty);
		myListView = (MyListView) findViewById(R.id.my_listview);
		// The footer is added here, before LoadData sets the adapter, and is later removed or
		// re-added according to isEnd.
		lv_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		lv_foot_more = (TextView) lv_footer.findViewById(R.id.listview_foot_more);
		lv_foot_progress = (ProgressBar) lv_footer.findViewById(R.id.listview_foot_progress);
		lv_footer.setClickable(false);
		myListView.addFooterView(lv_footer);
		hasFooterView = true;
	}

	private void setListener() {
		btnRefresh.setOnClickListener(this);
		llEmpty.setOnClickListener(this);
		mCashesLoginLayout.setOnClickListener(this);
		// The listener is itself a MyListView built on mImplContext; its callbacks run
		// MyListView's own scroll handling first and then the paging check.
		myListView.setOnScrollListener(new NextOnScrollListener(mImplContext));
		myListView.setonRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Pull-down starts a page-0 load only when no load is running; otherwise it waits
				// one second on a background thread and just ends the refresh animation.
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

	class NextOnScrollListener extends MyListView {

		public NextOnScrollListener(Context context) {
			super(context);
		}

		@Override
		public void onScroll(AbsListView view, int firstVisiableItem, int visibleItemCount, int totalItemCount) {
			super.onScroll(view, firstVisiableItem, visibleItemCount, totalItemCount);

			// The list is at its end when first visible plus visible count equals the total; for
			// example 5 + 6 == 11, and the total includes header and footer views.
			if (firstVisiableItem + visibleItemCount == totalItemCount && totalItemCount != 0) {
				isLast = true;
			} else {
				isLast = false;
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			super.onScrollStateChanged(view, scrollState);

			// When scrolling stops at the end, the page is incremented before the task starts, so
			// onPreExecute sees page > 0 and shows the footer spinner.
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && isLast) {
				if (!isEnd && !mMoreProcessing) {
					mMoreProcessing = true;
					page++;
					new LoadData().execute("");
				}
			}
		}

	}

	/**
	 * Produces result code 1 for success, -1 for a failure response or no orders, and -3 for a
	 * connection error or any exception; onProgressUpdate also handles -2 and -43, which this task
	 * does not produce.
	 */
	public class LoadData extends AsyncTask<String, Integer, String> {
		public String returnResult = "";
		private List<JSONObject> rows; // the page read, put into the shown list in onPostExecute

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (llNetError.getVisibility() == View.VISIBLE) {
				llNetError.setVisibility(View.GONE);
			}
			if (llEmpty.getVisibility() == View.VISIBLE) {
				llEmpty.setVisibility(View.GONE);
			}
			// A pull-down load shows no spinner of its own because the list header is already
			// animating; a later page uses the footer spinner, and the first page uses the
			// full-screen progress view.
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
			int resultCode;
			try {
				// 获取订单数据
				HttpGetPost httpgetpost = new HttpGetPost(mImplContext);
				// Requests ten orders per page at the current page index.
				String BILL_URL = "http://203.0.113.1:8081/NBBT/rest/client/orders/billOrder.action?pageIndex=" + page
						+ "&pageSize=10";
				returnResult = httpgetpost.getContent(BILL_URL, 1);
				Trace.e("BILL_URL       returnResult:" + returnResult);
				Trace.d("BILL_URL       returnResult:" + returnResult);
				// getContent signals a network failure with the text "connectionerror" instead of
				// an exception.
				if (returnResult.equals("connectionerror")) {
					resultCode = -3;
				} else if (returnResult.contains("\"result\":\"failure\"")) {
					resultCode = -1;
				} else {
					JSONObject jo = new JSONObject(returnResult);
					// A missing "isEnd" counts as the end (default 1), and any nonzero value does
					// too; the flag is set before the rest of the response is checked.
					isEnd = jo.optInt("isEnd", 1) != 0;
					// Starts as success and drops to -1 when the response or its orderInfo is
					// missing or the result is not a success.
					resultCode = 1;
					if (Res.isSuccess(jo)) {
						if (TextUntil.isValidate(jo.optString("response"))) {
							JSONObject response = new JSONObject(jo.optString("response"));
							if (TextUntil.isValidate(response.optString("tVoucher"))) {
								// The raw voucher JSON is also kept in GlobalBuffer for other
								// screens.
								GlobalBuffer.cashInfoString = response.optString("tVoucher");
								JSONObject respVoucher = new JSONObject(response.optString("tVoucher"));
								cashNumString = respVoucher.optString("cash_value");
								daijinquan = respVoucher.optString("voucher_value");
							}
							if (TextUntil.isValidate(response.optString("orderInfo"))) {
								// An empty orderInfo array still yields code 1 with an empty rows
								// list, so nothing is appended.
								JSONArray array = new JSONArray(response.optString("orderInfo"));
								rows = new ArrayList<JSONObject>();
								for (int m = 0; m < array.length(); m++) {
									rows.add((JSONObject) array.get(m));
								}
							} else {
								resultCode = -1;
							}
						} else {
							resultCode = -1;
						}
					} else if (Res.isNoData(jo)) {
						resultCode = -1;
					} else {
						resultCode = -1;
					}
				}
			} catch (Exception e) {
				Trace.e("cashesActivity =="+e.toString());
				// Any parse or cast error is shown as the network-error page, the same as a failed
				// connection.
				resultCode = -3;
			}
			// The code is passed through publishProgress so the state views change on the UI
			// thread before onPostExecute merges the rows.
			publishProgress(resultCode);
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
				llEmpty.setVisibility(View.VISIBLE);
				HpToast.showMessageBottom(context, "您还没有订单");
			} else if (values[0] == -2) {
				myListView.setVisibility(View.GONE);
				HpToast.showMessageBottom(context, "解析错误");
			} else if (values[0] == -3) {
				myListView.setVisibility(View.GONE);
				llNetError.setVisibility(View.VISIBLE);
			} else if (values[0] == -43) {
				myListView.setVisibility(View.GONE);
				mCashesLoginLayout.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Balances are replaced only by non-empty values, so a failed load keeps the ones
			// already shown.
			if (TextUntil.isValidate(cashNumString)) {
				mCashesNum.setText(cashNumString);
			}
			if (TextUntil.isValidate(daijinquan)) {
				quan_num.setText(daijinquan);
			}
			if (rows != null) {
				// A pull-down replaces the list, while a page load appends. The clear happens only
				// when new rows arrived, so a failed refresh keeps the old rows.
				if (isPullDown && list.size() > 0) {
					list.clear();
				}
				list.addAll(rows);
			}
			if (list != null && list.size() > 0) {
				// The adapter is created on the first non-empty result; later results only notify
				// it, since it shares the list.
				if (adapter == null) {
					adapter = new MyAdapter(list);
					myListView.setAdapter(adapter);
				}
				// On the last page the footer is removed; a later load that reports more pages
				// adds it back.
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
			// Released after every load, success or not, so scrolling and pull-down can start the
			// next one.
			mMoreProcessing = false;
		}
	}

	/**
	 * 构建账单内容
	 * 
	 * @param date
	 * @param money
	 * @param paystatus
	 * @return
	 */
	private String buildBillContent(String date, String money, String paystatus) {
		// Takes the last two characters of date as the month, for example "1207" and "300" give
		// "07月账单费用 300 元(" + translated status + ")"; a date of two characters or fewer adds no
		// month.
		StringBuilder content = new StringBuilder();
		if (TextUntil.isValidate(date) && date.length() > 2) {
			content.append(date.substring(date.length() - 2));
		}
		content.append("月账单费用 ");
		if (TextUntil.isValidate(money)) {
			content.append(money);
		}
		// 加上元
		content.append(" 元");
		// 加上支付状态
		if (TextUntil.isValidate(paystatus)) {
			content.append("(");
			content.append(StringUtils.translateBillPayType(paystatus));
			content.append(")");
		}
		return content.toString();
	}

	/**
	 * @param listView
	 *            设置listview高度显示的方法
	 */
	public void setListViewHeight(ListView listView) {

		// Delegates to setListViewHeightBasedOnChildren.
		setListViewHeightBasedOnChildren(listView);

	}

	public void setListViewHeightBasedOnChildren(ListView listView) {

		// 获取ListView对应的Adapter

		ListAdapter listAdapter = listView.getAdapter();

		if (listAdapter == null) {

			return;

		}

		int totalHeight = 0;

		// Each row is built with a null convertView, so every row is inflated anew just for
		// measuring.
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目

			View listItem = listAdapter.getView(i, null, listView);

			// measure(0, 0) is UNSPECIFIED in both dimensions, so each row reports its natural
			// height.
			listItem.measure(0, 0); // 计算子项View 的宽高

			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度

		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();

		// Adds one divider between each pair of rows; for example three rows of 100 px with 2 px
		// dividers give 300 + 2 × 2 = 304.
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));

		// listView.getDividerHeight()获取子项间分隔符占用的高度

		// params.height最后得到整个ListView完整显示需要的高度

		listView.setLayoutParams(params);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Retry from the error page and a tap on the empty view both restart from page 0 with the
		// list cleared; isPullDown stays false, so the full-screen progress shows.
		case R.id.btn_refresh:
			page = 0;
			list.clear();
			new LoadData().execute();
			break;
		case R.id.ll_load_empty:
			page = 0;
			list.clear();
			new LoadData().execute();
			break;
		case R.id.mCashesLoginLayout:
			// Opens the login screen with request code 1.
			startActivityForResult(new Intent(this, LoginActivity.class), 1);
			break;
		default:
			break;
		}
	}
}
