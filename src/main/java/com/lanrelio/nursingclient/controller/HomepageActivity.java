/*
 * Runs a home screen with three tabs: a service tab that opens the full-care and half-care
 * screens, a paged nurse list and a paged equipment list, both fetched as JSON from one REST
 * server. Tab clicks, the refresh button, pull-down, scroll stops and footer taps each start a new
 * LoadNurses or LoadEquipment task. The task fetches one page off the UI thread and reports a
 * result code through publishProgress. On the UI thread it then appends the rows and adds or
 * removes the footer. Pull-down, scroll and footer paging on both lists are gated by one shared
 * mMoreProcessing flag, and both pull-downs share one isPullDown flag.
 */
package com.lanrelio.nursingclient.controller;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanrelio.nursingclient.BaseActivity;
import com.lanrelio.nursingclient.R;
import com.lanrelio.nursingclient.adapter.EquipmentAdapter;
import com.lanrelio.nursingclient.adapter.PeopleAdapter;
import com.lanrelio.nursingclient.util.HpToast;
import com.lanrelio.nursingclient.util.HttpGetPost;
import com.lanrelio.nursingclient.util.Res;
import com.lanrelio.nursingclient.util.TextUntil;
import com.lanrelio.nursingclient.util.UIHelper;
import com.lanrelio.nursingclient.view.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomepageActivity extends BaseActivity implements
		View.OnClickListener {
	private Handler readHandler;
	private TextView serve, people, equipment;
	private LinearLayout llNetError, progressLoad, serve_li, people_li,
			equipment_li, ll_load_empty;
	private Button btn_refresh, order_button;
	private Context context;

	/**
	 * Holds every nurse row loaded so far and is the same list object PeopleAdapter is built on,
	 * so pages are added in place with clear and addAll.
	 */
	private List<JSONObject> nurseList = new ArrayList<JSONObject>();
	private List<JSONObject> equipmentList = new ArrayList<JSONObject>();
	/**
	 * Sent as pageSize next to pageIndex=nursepage, so the third page request carries
	 * pageIndex=2&pageSize=10.
	 */
	private int NURSEPRECOUNT = 10;
	/**
	 * Zero-based index of the page last requested. It is incremented before a paging task starts,
	 * reset to 0 in onPreExecute on pull-down, and decremented when a later page fails.
	 */
	private int nursepage = 0;
	/**
	 * True while lv_footer is attached to people_list. onPostExecute checks it so the footer is
	 * re-added at most once.
	 */
	private boolean hasFooterView = false;
	/**
	 * Set by either list's pull-down. The loaders read it to reset their page to 0 and clear old
	 * rows, and onPostExecute clears it after closing the refresh header.
	 */
	private boolean isPullDown = false;

	private boolean isLast = false;

	private MyListView people_list;
	private PeopleAdapter peopleAdapter;

	/**
	 * True from the moment a pull-down, scroll or footer load is started until that task's
	 * onPostExecute. Tab clicks and the refresh button start tasks without checking it.
	 */
	private boolean mMoreProcessing;
	private View lv_footer;
	private LinearLayout lv_linearLayout_more;
	private TextView lv_foot_more;
	private ProgressBar lv_foot_progress;

	private MyListView equipment_list;
	private EquipmentAdapter equipmentAdapter;
	/**
	 * Set from each response's isEnd field, and true removes that list's footer and stops scroll
	 * paging. Both start false, so a scroll stop before any response can already request page 1.
	 */
	private boolean isEnd, isEqEnd;
	private int EQUIPMENTCOUNT = 10;
	private int equipmentpage = 0;
	/**
	 * Plays the same role for eq_footer on equipment_list as hasFooterView does for the nurse
	 * list.
	 */
	private boolean hadFooterView = false;

	private View eq_footer;
	private LinearLayout eq_linearLayout_more;
	private TextView eq_foot_more;
	private ProgressBar eq_foot_progress;
	private LinearLayout h_choose;
	private LinearLayout serve_all;
	private LinearLayout serve_half;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, this, HomepageActivity.class);
		setContentView(R.layout.homepage);

		context = this;

		serve = (TextView) findViewById(R.id.serve);
		people = (TextView) findViewById(R.id.people);
		equipment = (TextView) findViewById(R.id.equipment);
		h_choose = (LinearLayout) findViewById(R.id.h_choose);

		// The service tab starts selected, with white text on it and dark blue on the other two.
		// onClick repeats this colour scheme when tabs switch.
		serve.setText("家护服务");
		serve.setTextColor(Color.parseColor("#ffffff"));
		people.setText("家护师");
		people.setTextColor(Color.parseColor("#1d458b"));
		equipment.setText("家护器材");
		equipment.setTextColor(Color.parseColor("#1d458b"));

		setView();
		setListeners();
	}

	private void setView() {
		progressLoad = (LinearLayout) findViewById(R.id.progress_load);
		llNetError = (LinearLayout) findViewById(R.id.ll_neterror);
		btn_refresh = (Button) findViewById(R.id.btn_refresh);
		btn_refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// One retry button serves both lists. A visible equipment panel reloads equipment,
				// and anything else reloads nurses, with the current page counter left as it is.
				if (equipment_li.getVisibility() == View.VISIBLE)
					new LoadEquipment().execute();
				else
					new LoadNurses().execute();
			}
		});
		serve_li = (LinearLayout) findViewById(R.id.serve_li);
		people_li = (LinearLayout) findViewById(R.id.nurse_li);
		equipment_li = (LinearLayout) findViewById(R.id.equipment_li);
		people_list = (MyListView) findViewById(R.id.nurse_list);
		equipment_list = (MyListView) findViewById(R.id.equipment_list);
		ll_load_empty = (LinearLayout) findViewById(R.id.ll_load_empty);
		order_button = (Button) findViewById(R.id.order_button);
		order_button.setOnClickListener(this);

		serve_all = (LinearLayout) findViewById(R.id.serve_all);
		serve_all.setOnClickListener(this);
		serve_half = (LinearLayout) findViewById(R.id.serve_half);
		serve_half.setOnClickListener(this);
		serve.setOnClickListener(this);
		people.setOnClickListener(this);
		equipment.setOnClickListener(this);

		// 家护师列表底部
		lv_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		lv_linearLayout_more = (LinearLayout) lv_footer
				.findViewById(R.id.linearLayout_more);
		lv_foot_more = (TextView) lv_footer
				.findViewById(R.id.listview_foot_more);
		lv_foot_progress = (ProgressBar) lv_footer
				.findViewById(R.id.listview_foot_progress);
		// The footer itself ignores clicks. Only its inner linearLayout_more area gets a listener,
		// in setListeners.
		lv_footer.setClickable(false);
		// Attached before any adapter is set, since older ListView versions accept footers only
		// before setAdapter.
		people_list.addFooterView(lv_footer);
		hasFooterView = true;

		// 器材
		eq_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		eq_linearLayout_more = (LinearLayout) eq_footer
				.findViewById(R.id.linearLayout_more);
		eq_foot_more = (TextView) eq_footer
				.findViewById(R.id.listview_foot_more);
		eq_foot_progress = (ProgressBar) eq_footer
				.findViewById(R.id.listview_foot_progress);
		eq_footer.setClickable(false);
		equipment_list.addFooterView(eq_footer);
		hadFooterView = true;

		LinearLayout ll_city = (LinearLayout) findViewById(R.id.ll_city);
		ll_city.setOnClickListener(this);
	}

	private void setListeners() {
		// 监听ListView滚动条的改变事件
		people_list.setOnScrollListener(new NextNurOnScrollListener(
				mImplContext));
		people_list.setonRefreshListener(new MyListView.OnRefreshListener() {

			public void onRefresh() {
				// A pull-down while another load runs starts no request. A background one-second
				// sleep followed by onRefreshComplete just closes the refresh header.
				if (!mMoreProcessing) {
					// re-setting
					mMoreProcessing = true;
					// isPullDown makes onPreExecute reset nursepage to 0 and makes
					// onProgressUpdate clear nurseList before adding the first page.
					isPullDown = true;
					new LoadNurses().execute();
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
							people_list.onRefreshComplete();
						}
					}.execute();
				}
			}
		});

		equipment_list
				.setOnScrollListener(new NextEqOnScrollListener(mImplContext));
		equipment_list.setonRefreshListener(new MyListView.OnRefreshListener() {

			public void onRefresh() {
				// Same pull-down rule as the nurse list. Because mMoreProcessing is shared, a
				// nurse load in progress also blocks an equipment pull-down.
				if (!mMoreProcessing) {
					// re-setting
					mMoreProcessing = true;
					isPullDown = true;
					new LoadEquipment().execute();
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
							equipment_list.onRefreshComplete();
						}
					}.execute();
				}
			}
		});

		lv_linearLayout_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The page counter advances before the task starts, because onPreExecute reads it
				// to choose the footer-style loading state. A load already running is not doubled.
				if (!mMoreProcessing) {
					mMoreProcessing = true;
					nursepage++;
					new LoadNurses().execute();
				}
			}
		});

		eq_linearLayout_more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Advances equipmentpage before the task starts, so LoadEquipment.onPreExecute
				// shows the footer spinner rather than the full-screen one.
				if (!mMoreProcessing) {
					mMoreProcessing = true;
					equipmentpage++;
					new LoadEquipment().execute();
				}

			}
		});

	}

	// ----------------------家护师----------------
	public class LoadNurses extends AsyncTask<String, Integer, String> {
		/**
		 * Raw response body, also handed to onPostExecute. It stays empty if getContent throws.
		 */
		public String returnResult = "";
		/** The parsed page, handed to nurseList on the UI thread; null when no page was parsed. */
		private List<JSONObject> rows;

		/**
		 * Runs on the UI thread before the request and picks one loading state: pull-down resets
		 * the page to 0 with no extra indicator, a later page shows the footer spinner, and the
		 * first page shows progressLoad.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (llNetError.getVisibility() == View.VISIBLE) {
				llNetError.setVisibility(View.GONE);
			}
			ll_load_empty.setVisibility(View.GONE);
			if (isPullDown) {
				nursepage = 0;
			} else if (nursepage > 0) {
				lv_foot_more.setText(R.string.load_ing);
				lv_foot_progress.setVisibility(View.VISIBLE);
			} else {
				progressLoad.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * Reduces the response to one code: 1 for a body without a failure marker, -1 for a
		 * failure marker or a body failing Res.isSuccess, and -3 for the connectionerror string or
		 * any exception, JSON errors included. When Res.isSuccess holds but status is not "1", the
		 * code stays 1 and rows stays null.
		 */
		@SuppressWarnings({ "unused", "static-access", "unchecked", "rawtypes" })
		@Override
		protected String doInBackground(String... input) {
			HttpGetPost httpgetpost;
			int resultCode = 0;
			try {
				httpgetpost = new HttpGetPost(mImplContext);
				// Example: on the second page nursepage is 1, so the query ends with
				// pageIndex=1&pageSize=10.
				returnResult = httpgetpost.getContent(
						"http://203.0.113.1:8081/NBBT/"
								+ "rest/client/nurses/nurseInfo.action?pageIndex="
								+ nursepage + "&pageSize=" + NURSEPRECOUNT, 1);
				System.out.println("列表       returnResult:" + returnResult);
				// A body equal to connectionerror is reported as -3, the same code as an
				// exception.
				if (!returnResult.equals("connectionerror")) {
					// A plain substring test for "result":"failure" rejects the body before any
					// JSON parsing.
					if (!returnResult.contains("\"result\":\"failure\"")) {
						resultCode = 1;
						System.out.println("成功了1");
						JSONObject jo = new JSONObject(returnResult);
						// A missing isEnd field counts as the end (default 1), which removes the
						// footer and stops further paging.
						isEnd = jo.optInt("isEnd", 1) != 0;

						if (Res.isSuccess(jo)) {
							String jsons = jo.optString("response");
							if (jo.getString("status").equals("1")) {
								resultCode = 1;
								System.out.println("成功2");
								JSONArray jsonArray = new JSONArray(jsons);

								// The old rows are replaced only after a successful parse, so a
								// failed refresh keeps the previous list on screen.
								rows = new ArrayList<JSONObject>();
								System.out.println("成功了3");
								System.out.println("---------------list1开始"
										+ String.valueOf(rows));
								// Each page is appended to nurseList on the UI thread; nurseList is the
								// same list the adapter holds, so notifyDataSetChanged shows the
								// new rows without building a new adapter.
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject obj = (JSONObject) jsonArray
											.get(i);
									rows.add(obj);
								}
								System.out.println("---------------list1结束"
										+ String.valueOf(rows));
							}
						} else if (Res.isNoData(jo)) {
							resultCode = -1;
						} else {
							resultCode = -1;
						}
					} else {
						resultCode = -1;
					}
				} else {
					resultCode = -3;// 连接错误

				}
			} catch (Exception e) {
				resultCode = -3;

			}
			// Only the code goes through publishProgress, so all view changes happen in
			// onProgressUpdate. The task result is just the raw body.
			publishProgress(resultCode);
			return returnResult;
		}

		/**
		 * Puts the footer back to its load-more text and hides both spinners before acting on the
		 * code.
		 */
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			lv_foot_more.setText(R.string.load_more);
			lv_foot_progress.setVisibility(View.GONE);
			progressLoad.setVisibility(View.GONE);
			// Example: page 2 failing with -3 sets nursepage back to 1 and returns early, so no
			// error or empty view covers the existing rows.
			if (values[0] < 0 && nursepage > 0) {
				// A later page that fails keeps the rows shown, and the same page is asked again.
				nursepage--;
				return;
			}
			if (values[0] == 1) {
				// rows is null when the body passed the checks but status was not "1". The list is
				// then shown unchanged.
				if (rows != null) {
					// A pull-down replaces the rows, and any other load appends them after the
					// ones already shown.
					if (isPullDown)
						nurseList.clear();
					nurseList.addAll(rows);
					if (peopleAdapter != null)
						peopleAdapter.notifyDataSetChanged();
				}
				// An empty list after a successful response queues one more progress update with
				// -1. On the first page that update takes the empty-data branch below.
				if (nurseList.isEmpty())
					publishProgress(-1);
				people_list.setVisibility(View.VISIBLE);
				progressLoad.setVisibility(View.GONE);

			} else if (values[0] == -1) {
				people_list.setVisibility(View.GONE);
				ll_load_empty.setVisibility(View.VISIBLE);
				HpToast.showMessageBottom(context, "无数据");
			} else if (values[0] == -2) {
				people_list.setVisibility(View.GONE);
				HpToast.showMessageBottom(context, "解析错误");
			} else if (values[0] == -3) {
				people_list.setVisibility(View.GONE);
				llNetError.setVisibility(View.VISIBLE);
			} else if (values[0] == -43) {
				people_list.setVisibility(View.GONE);
			}

		}

		@Override
		protected void onPostExecute(String returnResult) {
			super.onPostExecute(returnResult);
			// The adapter is created only when the first non-empty page arrives, and later loads
			// reuse it. With an empty list the footer is left untouched.
			if (nurseList != null && nurseList.size() > 0) {
				if (peopleAdapter == null) {
					updatePeopleListView(nurseList);
				}
				// The footer follows the latest isEnd: it is removed at the end and re-added once
				// when more pages follow.
				if (isEnd) {
					people_list.removeFooterView(lv_footer);
					hasFooterView = false;
				} else {
					if (!hasFooterView) {
						people_list.addFooterView(lv_footer);
						hasFooterView = true;
					}
				}
				peopleAdapter.notifyDataSetChanged();
			}
			// Pull-down state is cleared and the header closed whatever the result code was.
			if (isPullDown) {
				isPullDown = false;
				people_list.onRefreshComplete();
			}
			// This clears the guard shared by both lists' pull-down, scroll and footer paging.
			mMoreProcessing = false;
		}
	}

	/**
	 * 更新数据，渲染界面
	 * 
	 * @param list
	 */
	protected void updatePeopleListView(List<JSONObject> list) {
		// The caller's list becomes nurseList, so later pages are appended to what this adapter shows.
		nurseList = list;
		// The nurse panel first becomes visible here, once there are rows to show.
		people_li.setVisibility(View.VISIBLE);

		// Each call builds a fresh adapter and rebinds the list. onClick calls this again when the
		// nurse tab is reselected, reusing the same rows.
		peopleAdapter = new PeopleAdapter(HomepageActivity.this, nurseList,
				people_list);
		people_list.setAdapter(peopleAdapter);
	}

	// ----------------------器材----------------
	public class LoadEquipment extends AsyncTask<String, Integer, String> {
		/**
		 * Mirrors LoadNurses step by step with equipmentpage, equipmentList, isEqEnd and the eq_
		 * footer views. Only the endpoint and the empty-data toast text differ.
		 */
		public String returnResult = "";
		private List<JSONObject> rows;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (llNetError.getVisibility() == View.VISIBLE) {
				llNetError.setVisibility(View.GONE);
			}
			ll_load_empty.setVisibility(View.GONE);
			if (isPullDown) {
				equipmentpage = 0;
			} else if (equipmentpage > 0) {
				eq_foot_more.setText(R.string.load_ing);
				eq_foot_progress.setVisibility(View.VISIBLE);

			} else {
				progressLoad.setVisibility(View.VISIBLE);
			}
		}

		@SuppressWarnings({ "unused", "static-access", "unchecked", "rawtypes" })
		@Override
		protected String doInBackground(String... input) {
			HttpGetPost httpgetpost;
			int resultCode = 0;
			try {
				{

					httpgetpost = new HttpGetPost(mImplContext);
					// Same paging query as the nurse loader, against the equipment endpoint. The
					// first page sends pageIndex=0&pageSize=10.
					returnResult = httpgetpost
							.getContent(
									"http://203.0.113.1:8081/NBBT/"
											+ "rest/client/equipmentInfoClient.action?pageIndex="
											+ equipmentpage + "&pageSize="
											+ EQUIPMENTCOUNT, 1);
					System.out.println("列表       returnResult:" + returnResult);
					if (!returnResult.equals("connectionerror")) {
						if (!returnResult.contains("\"result\":\"failure\"")) {
							resultCode = 1;
							System.out.println("成功了1");
							JSONObject jo = new JSONObject(returnResult);
							// The equipment list keeps its own end flag.
							isEqEnd = jo.optInt("isEnd", 1) != 0;

							if (Res.isSuccess(jo)) {
								String jsons = jo.optString("response");
								if (jo.getString("status").equals("1")) {
									resultCode = 1;
									System.out.println("成功2");
									JSONArray jsonArray = new JSONArray(jsons);

									rows = new ArrayList<JSONObject>();
									System.out.println("成功了3");
									System.out
											.println("---------------list2开始"
													+ String.valueOf(rows));
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject obj = (JSONObject) jsonArray
												.get(i);
										rows.add(obj);
									}
									System.out
											.println("---------------list2结束"
													+ String.valueOf(rows));
								}
							} else if (Res.isNoData(jo)) {
								resultCode = -1;
							} else {
								resultCode = -1;
							}
						} else {
							resultCode = -1;
						}
					} else {
						resultCode = -3;// 连接错误

					}
				}

			} catch (Exception e) {
				resultCode = -3;

			}
			publishProgress(resultCode);
			return returnResult;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			eq_foot_more.setText(R.string.load_more);
			eq_foot_progress.setVisibility(View.GONE);
			progressLoad.setVisibility(View.GONE);
			// A failed later page rolls equipmentpage back, so the next scroll or footer tap asks
			// for the same index again.
			if (values[0] < 0 && equipmentpage > 0) {
				equipmentpage--;
				return;
			}
			if (values[0] == 1) {
				if (rows != null) {
					if (isPullDown)
						equipmentList.clear();
					equipmentList.addAll(rows);
					if (equipmentAdapter != null)
						equipmentAdapter.notifyDataSetChanged();
				}
				if (equipmentList.isEmpty())
					publishProgress(-1);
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
		protected void onPostExecute(String returnResult) {
			super.onPostExecute(returnResult);
			// The adapter is created on the first non-empty equipment page. isEqEnd then decides
			// whether eq_footer stays.
			if (equipmentList != null && equipmentList.size() > 0) {
				if (equipmentAdapter == null) {
					updateEquipmentListView(equipmentList);
				}
				if (isEqEnd) {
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
			if (isPullDown) {
				isPullDown = false;
				equipment_list.onRefreshComplete();
			}
			// Clearing the shared guard here also re-enables paging on the nurse list.
			mMoreProcessing = false;
		}
	}

	/** 更新数据，渲染界面 **/
	protected void updateEquipmentListView(List<JSONObject> list) {
		// equipmentList is the list the adapter holds, so appended pages show after notifyDataSetChanged.
		equipmentList = list;
		// The tab click already shows this panel, but the first non-empty page from a pull-down or
		// refresh also passes through here.
		equipment_li.setVisibility(View.VISIBLE);
		equipmentAdapter = new EquipmentAdapter(HomepageActivity.this, equipmentList,
				equipment_list);
		equipment_list.setAdapter(equipmentAdapter);
	}

	/**
	 * Handles every click registered with this activity: the city selector, three tab headers, two
	 * service entries and the order button.
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.ll_city:
			showPopupWindow(v);
			break;
		// Highlights the service tab and hides every other panel, including error, empty and
		// progress views left over from a list tab.
		case R.id.serve:
			serve.setTextColor(Color.parseColor("#ffffff"));
			serve.setBackgroundResource(R.drawable.bg_textblue);
			people.setTextColor(Color.parseColor("#1d458b"));
			people.setBackgroundResource(R.drawable.bg_textrou);
			equipment.setTextColor(Color.parseColor("#1d458b"));
			equipment.setBackgroundResource(R.drawable.bg_textrou);

			serve_li.setVisibility(View.VISIBLE);
			llNetError.setVisibility(View.GONE);
			ll_load_empty.setVisibility(View.GONE);
			people_li.setVisibility(View.GONE);
			equipment_li.setVisibility(View.GONE);
			progressLoad.setVisibility(View.GONE);
			break;
		case R.id.people:
			serve.setTextColor(Color.parseColor("#1d458b"));
			serve.setBackgroundResource(R.drawable.bg_textrou);
			people.setTextColor(Color.parseColor("#ffffff"));
			people.setBackgroundResource(R.drawable.bg_textblue);
			equipment.setTextColor(Color.parseColor("#1d458b"));
			equipment.setBackgroundResource(R.drawable.bg_textrou);

			equipment_li.setVisibility(View.GONE);
			serve_li.setVisibility(View.GONE);
			ll_load_empty.setVisibility(View.GONE);
			progressLoad.setVisibility(View.VISIBLE);
			// A request is made only while nurseList is empty, so returning to the tab shows
			// cached rows without refetching. progressLoad, shown just above, is hidden again in
			// that case.
			if (nurseList.isEmpty()) {
				new LoadNurses().execute();
			} else {
				people_li.setVisibility(View.VISIBLE);
				progressLoad.setVisibility(View.GONE);
				updatePeopleListView(nurseList);
			}
			break;
		case R.id.equipment:
			serve.setBackgroundResource(R.drawable.bg_textrou);
			serve.setTextColor(Color.parseColor("#1d458b"));
			people.setTextColor(Color.parseColor("#1d458b"));
			people.setBackgroundResource(R.drawable.bg_textrou);
			equipment.setTextColor(Color.parseColor("#ffffff"));
			equipment.setBackgroundResource(R.drawable.bg_textblue);
			progressLoad.setVisibility(View.VISIBLE);
			people_li.setVisibility(View.GONE);
			equipment_li.setVisibility(View.VISIBLE);

			serve_li.setVisibility(View.GONE);
			ll_load_empty.setVisibility(View.GONE);
			// Same caching as the nurse tab: a request is made only while equipmentList is empty.
			if (equipmentList.isEmpty()) {
				new LoadEquipment().execute();
			} else {
				equipment_li.setVisibility(View.VISIBLE);
				progressLoad.setVisibility(View.GONE);
				updateEquipmentListView(equipmentList);
			}

			break;

		// Both service entries open their screen with a caretype extra: 1 for the full-care screen
		// and 2 for the half-care one.
		case R.id.serve_all:
			intent = new Intent(this, NursingAllActivity.class);
			intent.putExtra("caretype", 1);
			startActivity(intent);
			break;
		case R.id.serve_half:
			intent = new Intent(this, NursingHalfActivity.class);
			intent.putExtra("caretype", 2);
			startActivity(intent);
			break;
		case R.id.order_button: {
			// A user id passing TextUntil.isValidate goes straight to OldBasicActivity. Otherwise
			// the login screen opens with isFromOrder set to true.
			if (TextUntil.isValidate(GlobalBuffer.userId)) {
				intent = new Intent(this, OldBasicActivity.class);
				startActivity(intent);
			} else {
				intent = new Intent(this, LoginActivity.class);
				intent.putExtra("isFromOrder", true);
				startActivity(intent);
			}
			break;
		}
		default:
			break;

		}

	}

	/**
	 * PopupWindow
	 */
	private void showPopupWindow(View v) {

		// Inflates a new popup on each tap and anchors it below the tapped city view.
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.pop_window, null);
		TextView tv_nb = (TextView) contentView.findViewById(R.id.tv_nb);

		// The last constructor argument makes the popup focusable.
		final PopupWindow popupWindow = new PopupWindow(contentView,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setTouchable(true);
		popupWindow.setTouchInterceptor(new View.OnTouchListener() { // 如果不设置PopupWindow的背景（就是不设置PopupWindow对象）
																// 就无法不能触摸外部使之消失了。
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.i("popuptouch", "onTouch : ");

				return false;
				// 这里如果返回true的话，touch事件将被拦截
				// 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
			}
		});
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.pop_bg));

		tv_nb.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelper.showMyToast(HomepageActivity.this, "您选择了宁波");
				popupWindow.dismiss();
			}
		});
		popupWindow.showAsDropDown(v);
	}

	/**
	 * Acts as the nurse list's scroll listener, which setOnScrollListener accepts from a
	 * MyListView. super.onScrollStateChanged keeps the base handling. Each time scrolling stops,
	 * not only at the bottom, it requests the next page unless the list is at its end or a load is
	 * running.
	 */
	class NextNurOnScrollListener extends MyListView {

		public NextNurOnScrollListener(Context context) {
			super(context);
		}

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			super.onScrollStateChanged(view, scrollState);
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
				if (!isEnd) {
					if (!mMoreProcessing) {
						mMoreProcessing = true;
						nursepage++;
						new LoadNurses().execute();
					}
				} else {
					people_list.removeFooterView(lv_footer);
				}
			}
		}
	}

	/**
	 * Equipment counterpart of NextNurOnScrollListener, keyed on isEqEnd and advancing
	 * equipmentpage.
	 */
	class NextEqOnScrollListener extends MyListView {

		public NextEqOnScrollListener(Context context) {
			super(context);
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			super.onScrollStateChanged(view, scrollState);
			System.out.println("-----------------走到这里1");
			// Same rule as the nurse list, but for equipmentpage and LoadEquipment.
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
				System.out.println("-----------------走到这里2");
				if (!isEqEnd) {
					System.out.println("-----------------走到这里3");
					if (!mMoreProcessing) {
						System.out.println("-----------------走到这里4");
						mMoreProcessing = true;
						equipmentpage++;
						new LoadEquipment().execute();
					}
				} else {
					equipment_list.removeFooterView(eq_footer);
				}
			}
		}
	}

}
