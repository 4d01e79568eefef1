/*
 * Lets the user book another round of care for an existing cared-for person, identified by the
 * orderInfo JSON in the launching intent. After care types load, the user picks one of up to two
 * types, a start and end date, and optionally a nurse. Type changes and date changes both lead to
 * getPriceInfoByVolley, which records the date pair and prices and then calls getNurseByVolley to
 * cache the nurse list. Fields such as selectIdValue, startDateString, totalPrice and nurseId are
 * shared between these network callbacks and the confirm click, which copies them into the intent
 * for OrdersPayActivity. The modify link fetches the person's record and opens an edit screen; its
 * result with request code 1 triggers a fresh care-type fetch.
 */
package com.lanrelio.nursingclient.controller;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lanrelio.nursingclient.BaseActivity;
import com.lanrelio.nursingclient.DateSelectedctivity;
import com.lanrelio.nursingclient.R;
import com.lanrelio.nursingclient.util.DialogTool;
import com.lanrelio.nursingclient.util.Res;
import com.lanrelio.nursingclient.util.TextUntil;
import com.lanrelio.nursingclient.util.TimeUtils;
import com.lanrelio.nursingclient.util.Trace;
import com.lanrelio.nursingclient.util.UIHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity state lives in plain fields that Volley callbacks write and click handlers read, all on
 * the main thread.
 */
public class OrderContinueActivity extends BaseActivity implements
		OnClickListener {

	private TextView tvTitle;
	private Button ok;
	private RelativeLayout start, end;
	/**
	 * Date, day-count, total and front price views; the last three are filled only by a successful
	 * price response.
	 */
	private TextView old_time_start, old_time_end, orders_day, orders_money,
			orders_front_money;// 受护人信息
	private ScrollView scroll;
	private LinearLayout llNetError;// 网络异常布局
	/**
	 * First and second entries of the care-type array; secJson stays null when the server returns
	 * fewer than two entries.
	 */
	private JSONObject firstJson, secJson;
	/**
	 * Only the two layout click cases change these check states; initCareType does not tick either
	 * one.
	 */
	private CheckBox mContinueSelectOne, mContinueSelectTwo;// 标题一、标题二
	private TextView mOrderContinueChoose;
	private Button btn_refresh;
	private TextView mContinueCost;
	private String careName;
	private View back;
	/**
	 * Lets initCareType queue a reprice that runs after it has stored the new care id.
	 */
	private Handler handler;

	/**
	 * Read from the orderInfo extra; oldId goes into the care-type, nurse and record requests and
	 * to the payment screen.
	 */
	private String oldId, area, address;
	/**
	 * Chosen nurse, set by the chooser result or by the first-in-list fallback at confirm, and
	 * cleared whenever a refreshed nurse list does not contain it.
	 */
	private String nurseId, nurseName;

	// 返回码
	private final int requestCode_datestart = 5, requestCode_dateend = 6,
			requestCode_choose = 7;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, this, OrderContinueActivity.class);
		setContentView(R.layout.order_continue);
		// Must follow setContentView, because setView looks up every view by id.
		init();
	}

	private void init() {

		setView();

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Message 1 reprices the current dates with whatever selectIdValue holds when the
				// message is handled.
				switch (msg.what) {
				case 1:
					String startString1 = old_time_start.getText().toString();
					String endString1 = old_time_end.getText().toString();
					// Reprices only when both date strings pass TextUntil.isValidate.
					if (TextUntil.isValidate(startString1, endString1)) {
						updateDateInfo(startString1, endString1);
					}
					break;
				default:
					break;
				}
			}
		};

		try {
			// Without an orderInfo extra, oldId stays null and no care types are requested.
			if (TextUntil.isValidate(getIntent().getStringExtra("orderInfo"))) {
				JSONObject jsonOrder = new JSONObject(getIntent()
						.getStringExtra("orderInfo"));
				oldId = jsonOrder.optString("oldid");
				area = jsonOrder.optString("area");
				// The address comes from the hldz key and is passed on unchanged to the payment
				// screen.
				address = jsonOrder.optString("hldz");
				getCareTypeByVolley(oldId);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// 如果之前已经选择日期
		if (TextUntil.isValidate(old_time_start.getText().toString(),
				old_time_end.getText().toString())) {
			// Volley answers later on the main thread, so if this runs, selectIdValue is still
			// null and pricing goes out without a care id.
			updateDateInfo(old_time_start.getText().toString(), old_time_end
					.getText().toString());
		}
	}

	/**
	 * care_id of the selected type; sent as careId for price and nurse lookups and as orderTypeId
	 * to payment.
	 */
	private String selectIdValue;
	/**
	 * Day count from the last successful price response, forwarded to payment.
	 */
	private String totalDay;

	/**
	 * Posts oldId in the query string; the response is handled by initCareType.
	 */
	private void getCareTypeByVolley(String oldId) {
		final Dialog progressDialog = DialogTool
				.getQueryLoadingDialog(OrderContinueActivity.this);
		// The dialog is dismissed by whichever listener runs, success or error.
		progressDialog.show();

		final String url = "http://203.0.113.10:8081/NBBT/rest/client/orders/interruptOrder.action"
				+ "?oldId=" + oldId;

		StringRequest sr = new StringRequest(Method.POST, url,
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						progressDialog.dismiss();
						initCareType(response);
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						progressDialog.dismiss();
						UIHelper.showMyToast(OrderContinueActivity.this, "获取失败");
						Trace.e(error.toString());
					}
				});
		// Ten-second timeout, one retry and a backoff multiplier of 1.0, so at most two attempts
		// of ten seconds each.
		sr.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 1, 1.0f));
		Trace.d("getCareTypeByVolley    " + sr.getUrl());
		GlobalBuffer.getRequestQueue().add(sr);
	}

	/**
	 * Expects a success object whose response value parses as an array of objects with care_id,
	 * care_name and price.
	 */
	protected void initCareType(String response) {
		try {
			Trace.e("getCareTypeByVolley---------    " + response);
			JSONObject jo = new JSONObject(response);
			if (Res.isSuccess(jo)) {
				if (TextUntil.isValidate(jo.optString("response"))) {
					JSONArray orderTypes = new JSONArray(jo
							.optString("response"));
					// The first type becomes the default selection: its price and name are shown
					// and its id stored.
					if (orderTypes.length() > 0) {
						firstJson = (JSONObject) orderTypes.get(0);
						mContinueCost.setText(firstJson.optString("price"));
						((TextView) findViewById(R.id.mContinueSelectOneText))
								.setText(firstJson.optString("care_name"));
						((TextView) findViewById(R.id.mContinueTitle))
								.setText(firstJson.optString("care_name"));

						if (!firstJson.optString("care_id").equals(
								selectIdValue)) {
							handler.sendEmptyMessage(1);
						}
						selectIdValue = firstJson.optString("care_id");
						careName = firstJson.optString("care_name");
					}

					// Only the first two entries are used; the second layout is hidden when there
					// is just one.
					if (orderTypes.length() > 1) {
						findViewById(R.id.mContinueSelectTwoLayout)
								.setVisibility(View.VISIBLE);
						secJson = (JSONObject) orderTypes.get(1);
						((TextView) findViewById(R.id.mContinueSelectTwoText))
								.setText(secJson.optString("care_name"));
					} else {
						findViewById(R.id.mContinueSelectTwoLayout)
								.setVisibility(View.GONE);
					}
				}
				// The success toast appears even when the response value is empty and nothing was
				// shown.
				UIHelper.showMyToast(this, "获取成功");
			} else {
				UIHelper.showMyToast(this, "获取失败");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			UIHelper.showMyToast(this, "提交失败");
		}
	}

	/**
	 * 监听实例化
	 */
	private void setView() {

		tvTitle = (TextView) findViewById(R.id.main_head_title);
		tvTitle.setText("再次预约");
		scroll = (ScrollView) findViewById(R.id.scroll);
		llNetError = (LinearLayout) findViewById(R.id.ll_neterror);
		// The refresh button gets a listener only when a nurse request fails.
		btn_refresh = (Button) findViewById(R.id.btn_refresh);

		back = (LinearLayout) findViewById(R.id.backLayout);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);

		ok = (Button) findViewById(R.id.orders_ok);
		ok.setOnClickListener(this);
		start = (RelativeLayout) findViewById(R.id.start);
		start.setOnClickListener(this);
		end = (RelativeLayout) findViewById(R.id.end);
		end.setOnClickListener(this);
		old_time_start = (TextView) findViewById(R.id.old_time_start);
		old_time_end = (TextView) findViewById(R.id.old_time_end);
		orders_day = (TextView) findViewById(R.id.orders_day);
		orders_money = (TextView) findViewById(R.id.orders_money);
		orders_front_money = (TextView) findViewById(R.id.orders_front_money);

		mContinueCost = (TextView) findViewById(R.id.mContinueCost);
		mContinueSelectOne = (CheckBox) findViewById(R.id.mContinueSelectOne);
		mContinueSelectTwo = (CheckBox) findViewById(R.id.mContinueSelectTwo);
		// Clicks are handled on the surrounding layouts; the checkboxes only show the choice.
		findViewById(R.id.mContinueSelectOneLayout).setOnClickListener(this);
		findViewById(R.id.mContinueSelectTwoLayout).setOnClickListener(this);

		mOrderContinueChoose = (TextView) findViewById(R.id.mOrderContinueChoose);
		mOrderContinueChoose.setOnClickListener(this);

		// The modify link opens the edit screen through getOldInfoByVolley.
		findViewById(R.id.mOrderContinueModify).setOnClickListener(this);
		((TextView) findViewById(R.id.mOrderContinueModify)).getPaint()
				.setFlags(Paint.UNDERLINE_TEXT_FLAG);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.end:
			// The end-date picker needs a start date first, because its default is derived from
			// it.
			String startDateString = old_time_start.getText().toString();
			if (TextUntil.isValidate(startDateString)) {
				Intent intent_end = new Intent();
				intent_end.setClass(this, DateSelectedctivity2.class);
				intent_end.putExtra("targetCode", requestCode_dateend);
				String year, month, day;
				// Splits an existing end date at fixed offsets: four-digit year at 0–3, month at
				// 5–6, day at 8–9, so the text must keep that layout.
				if (TextUntil.isValidate(old_time_end.getText().toString())) {
					String endDateString = old_time_end.getText().toString();
					year = endDateString.substring(0, 4);
					month = endDateString.substring(5, 7);
					day = endDateString.substring(8, 10);
				} else {
					// With no end yet, the picker defaults to the day after the start. Calendar
					// normalises day overflow into the next month, and MONTH is zero-based, hence
					// the +1. These values are not zero-padded, unlike the substring path.
					Calendar current = Calendar.getInstance();
					current.setTime(new Date(TimeUtils
							.getLongTimeFromDateString(startDateString)));
					current.set(Calendar.DATE, current.get(Calendar.DATE) + 1);
					year = String.valueOf(current.get(Calendar.YEAR));
					month = String.valueOf(current.get(Calendar.MONTH) + 1);
					day = String.valueOf(current.get(Calendar.DATE));
				}
				intent_end.putExtra("year", year);
				intent_end.putExtra("month", month);
				intent_end.putExtra("day", day);
				startActivityForResult(intent_end, requestCode_dateend);
			} else {
				DialogTool.showAlterDialog(OrderContinueActivity.this,
						"请先选择开始时间！");
			}
			break;
		case R.id.start:
			Intent intent_start = new Intent();
			intent_start.setClass(this, DateSelectedctivity.class);
			intent_start.putExtra("targetCode", requestCode_datestart);
			if (TextUntil.isValidate(old_time_start.getText().toString())) {
				String year = old_time_start.getText().toString()
						.substring(0, 4);
				String month = old_time_start.getText().toString()
						.substring(5, 7);
				String day = old_time_start.getText().toString().substring(8,
						10);

				intent_start.putExtra("year", year);
				intent_start.putExtra("month", month);
				intent_start.putExtra("day", day);
			} else {
				// With no start yet, the picker opens on tomorrow.
				Calendar current = Calendar.getInstance();
				current.set(Calendar.DATE, current.get(Calendar.DATE) + 1);
				intent_start.putExtra("year",
						String.valueOf(current.get(Calendar.YEAR)));
				intent_start.putExtra("month",
						String.valueOf(current.get(Calendar.MONTH) + 1));
				intent_start.putExtra("day",
						String.valueOf(current.get(Calendar.DATE)));
			}
			startActivityForResult(intent_start, requestCode_datestart);
			break;
		case R.id.orders_ok:
			// Checked in order; orders_day is only filled after a successful price response, so
			// its emptiness means the dates were never priced.
			if (!TextUntil.isValidate(old_time_start.getText().toString())) {
				DialogTool.showAlterDialog(OrderContinueActivity.this,
						"请选择服务开始时间！");
				return;
			}
			if (!TextUntil.isValidate(old_time_end.getText().toString())) {
				DialogTool.showAlterDialog(OrderContinueActivity.this,
						"请选择服务结束时间！");
				return;
			}
			if (!TextUntil.isValidate(orders_day.getText().toString())) {
				DialogTool.showAlterDialog(OrderContinueActivity.this,
						"请 确认服务时间！");
				return;
			}
			TimeUtils.getLongTimeFromDateString(old_time_start
					.getText().toString());
			TimeUtils.getLongTimeFromDateString(old_time_end
					.getText().toString());
			Intent targetIntent = new Intent(OrderContinueActivity.this,
					OrdersPayActivity.class);
			targetIntent.putExtra("orderTypeId", selectIdValue);
			targetIntent.putExtra("careName", careName);
			targetIntent.putExtra("oldId", oldId);
			targetIntent.putExtra("totalDay", totalDay);
			targetIntent.putExtra("totalPrice", totalPrice);
			targetIntent.putExtra("frontPrice", frontPrice);
			// The dates last sent for pricing are used rather than the text views, so the stored
			// prices match them.
			targetIntent.putExtra("startDate", this.startDateString);
			targetIntent.putExtra("endDate", this.endDateString);
			targetIntent.putExtra("area", area);
			targetIntent.putExtra("address", address);

			// 未选择护工时默认取列表中第一位
			if (!TextUntil.isValidate(nurseId) && nurseListJson != null) {
				try {
					JSONObject json = new JSONObject(nurseListJson);
					if (Res.isSuccess(json)) {
						JSONArray jsonArray = json.getJSONArray("response");
						if (jsonArray != null && jsonArray.length() > 0) {
							JSONObject nurseObject = (JSONObject) jsonArray
									.get(0);
							nurseId = nurseObject.optString("nurseid");
							nurseName = nurseObject.optString("name");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// 如无家护者，不允许提交订单
			if (!TextUntil.isValidate(nurseId)) {
				DialogTool.showAlterDialog(OrderContinueActivity.this, "家护师信息为空！");
				return;
			}

			targetIntent.putExtra("nurseId", nurseId);
			targetIntent.putExtra("nurseName", nurseName);
			startActivity(targetIntent);
			break;
		case R.id.backLayout:
			finish();
			break;
		case R.id.mContinueSelectOneLayout:
			// Ignored until the care types have loaded.
			if (firstJson == null) {
				break;
			}
			mContinueSelectOne.setChecked(true);
			mContinueSelectTwo.setChecked(false);
			selectIdValue = firstJson.optString("care_id");
			careName = firstJson.optString("care_name");
			mContinueCost.setText(firstJson.optString("price"));
			String startString = old_time_start.getText().toString();
			String endString = old_time_end.getText().toString();
			// careId is part of the price request, so changing the type reprices the current
			// dates.
			if (TextUntil.isValidate(startString, endString)) {
				updateDateInfo(startString, endString);
			}
			break;
		case R.id.mContinueSelectTwoLayout:
			mContinueSelectOne.setChecked(false);
			mContinueSelectTwo.setChecked(true);
			selectIdValue = secJson.optString("care_id");
			careName = secJson.optString("care_name");
			mContinueCost.setText(secJson.optString("price"));

			String startString1 = old_time_start.getText().toString();
			String endString1 = old_time_end.getText().toString();
			if (TextUntil.isValidate(startString1, endString1)) {
				updateDateInfo(startString1, endString1);
			}
			break;
		case R.id.mOrderContinueModify:
			// 跳转修改页
			getOldInfoByVolley(oldId);

			break;
		case R.id.mOrderContinueChoose:
			// The chooser is fed the raw cached nurse response.
			if (TextUntil.isValidate(nurseListJson)) {
				Intent intent_choose = new Intent(this,
						ChooseNurseActivity.class);
				intent_choose.putExtra("obj", nurseListJson);
				startActivityForResult(intent_choose, requestCode_choose);
			} else {
				UIHelper.showMyToast(this, "家护师信息为空");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * resultCode is never checked; only a non-null data intent matters.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 接受返回的时间数据
		switch (requestCode) {
		// Request code 1 comes from the edit screen opened in getOldInfoByVolley; any returned
		// data reloads the care types.
		case 1:
			if (data != null) {
				// 重新获取护理类型
				getCareTypeByVolley(oldId);
			}
			break;
		case requestCode_datestart:
			if (data != null) {
				// change01 carries the picked date string.
				String dateString = data.getStringExtra("change01");
				long startLong = 0;
				if (TextUntil.isValidate(dateString)) {
					startLong = TimeUtils
							.getLongTimeFromDateString(dateString);
					// A start on or before today is rejected; break leaves the old start and
					// prices as they were.
					if (startLong <= TimeUtils.getCurrentDateLong()) {
						DialogTool.showAlterDialog(OrderContinueActivity.this,
								"开始时间必需大于当天！");
						break;
					}
				}
				String endString = old_time_end.getText().toString();
				// With an end already set, the new start is accepted only if strictly earlier; it
				// is then priced and the nurse chooser shown. An empty picked date changes
				// nothing.
				if (TextUntil.isValidate(endString)) {
					// 两者均已输入
					if (TextUntil.isValidate(dateString)) {
						long endLong = TimeUtils
								.getLongTimeFromDateString(endString);
						if (endLong > startLong) {
							old_time_start.setText(dateString);
							getPriceInfoByVolley(dateString, endString);
							mOrderContinueChoose.setVisibility(View.VISIBLE);
						} else {
							DialogTool.showAlterDialog(
									OrderContinueActivity.this, "开始时间必需小于结束时间！");
							break;
						}
					}
				} else {
					// With no end yet, the start is stored without comparison, and the chooser
					// stays hidden until both dates are priced.
					old_time_start.setText(data.getStringExtra("change01"));
					mOrderContinueChoose.setVisibility(View.GONE);
				}
			}
			break;
		case requestCode_dateend:
			if (data != null) {
				String dateString = data.getStringExtra("change01");
				long endLong = 0;
				if (TextUntil.isValidate(dateString)) {
					endLong = TimeUtils.getLongTimeFromDateString(dateString);
					// An end on or before tomorrow is rejected, which also rules out same-day
					// start and end.
					if (endLong <= TimeUtils.getTomorrowDateLong()) {
						DialogTool.showAlterDialog(OrderContinueActivity.this,
								"开始时间必需大于明天！");
						break;
					}
				}
				String startString = old_time_start.getText().toString();
				// Mirrors the start case: it is accepted only when strictly after the existing
				// start, and stored unchecked when no start exists.
				if (TextUntil.isValidate(startString)) {
					if (TextUntil.isValidate(dateString)) {
						long startLong = TimeUtils
								.getLongTimeFromDateString(startString);
						if (endLong > startLong) {
							old_time_end.setText(dateString);
							getPriceInfoByVolley(startString, dateString);
							mOrderContinueChoose.setVisibility(View.VISIBLE);
						} else {
							DialogTool.showAlterDialog(
									OrderContinueActivity.this, "结束时间必需大于于开始时间 ！");
							break;
						}
					}
				} else {
					old_time_end.setText(data.getStringExtra("change01"));
					mOrderContinueChoose.setVisibility(View.GONE);
				}
			}
			break;
		// 选择护工
		case requestCode_choose:
			// The chooser returns nurseid and nurseName; the label shows the choice.
			if (data != null) {
				nurseId = data.getStringExtra("nurseid");
				nurseName = data.getStringExtra("nurseName");
				mOrderContinueChoose.setText("您已选择家护师： " + nurseName);
			}
			break;
		default:
			break;
		}
	}

	private String startDateString, endDateString;
	private String totalPrice, frontPrice;

	/**
	 * Equal dates fail the strict check, so a zero-length range produces an alert rather than a
	 * price request.
	 */
	private void updateDateInfo(String starDate, String endDate) {
		if (TextUntil.isValidate(starDate, endDate)) {
			long startLong = TimeUtils.getLongTimeFromDateString(starDate);
			long endLong = TimeUtils.getLongTimeFromDateString(endDate);
			if (endLong > startLong) {
				getPriceInfoByVolley(starDate, endDate);
			} else {
				DialogTool.showAlterDialog(this, "请确认时间时间！");
			}
		}
	}

	private void getPriceInfoByVolley(final String starDate,
			final String endDate) {
		// Recorded before the request is sent, so the confirm step uses these dates even if
		// pricing fails.
		startDateString = starDate;
		endDateString = endDate;
		final Dialog progressDialog = DialogTool
				.getQueryLoadingDialog(OrderContinueActivity.this);
		progressDialog.show();

		// careId uses selectIdValue at call time, so the price follows the currently chosen type.
		final String url = "http://203.0.113.10:8081/NBBT/rest/client/user/priceUser.action"
				+ "?careId=" + selectIdValue + "&startDate=" + starDate
				+ "&endDate=" + endDate;

		StringRequest sr = new StringRequest(Method.POST, url,
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						progressDialog.dismiss();
						try {
							Trace.e("getOrderTypeByVolley---------    "
									+ response);
							JSONObject jo = new JSONObject(response);
							// On success the nurse lookup always follows, even if the response
							// value was empty and no prices were set.
							if (Res.isSuccess(jo)) {
								if (TextUntil.isValidate(jo.optString("response"))) {
									JSONObject priceJsonObject = new JSONObject(
											jo.optString("response"));
									// Prices and day count are kept and shown as the strings
									// received, with no arithmetic on the client.
									totalPrice = priceJsonObject
											.optString("totalValue");
									frontPrice = priceJsonObject
											.optString("frontValue");
									totalDay = priceJsonObject.optString("day");
									orders_day.setText(totalDay);
									orders_money.setText(totalPrice);
									orders_front_money.setText(frontPrice);
								}
								getNurseByVolley(starDate, endDate);
							} else {
								UIHelper.showMyToast(
										OrderContinueActivity.this,
										"获取失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							UIHelper.showMyToast(OrderContinueActivity.this,
									"提交失败");
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						progressDialog.dismiss();
						UIHelper.showMyToast(OrderContinueActivity.this, "获取失败");
						Trace.e(error.toString());
					}
				});
		sr.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 1, 1.0f));
		Trace.d("getPriceInfoByVolley    " + sr.getUrl());
		GlobalBuffer.getRequestQueue().add(sr);
	}

	/**
	 * 保存选择时所需的返回json数据
	 */
	private String nurseListJson;

	/**
	 * Clearing the cache first stops the chooser and the confirm fallback from using a list from
	 * earlier dates while this request is in flight.
	 */
	private void getNurseByVolley(final String startDate, final String endDate) {
		nurseListJson = null;
		final Dialog progressDialog = DialogTool
				.getQueryLoadingDialog(OrderContinueActivity.this);
		progressDialog.show();
		final String nurseUrl = "http://203.0.113.10:8081/NBBT/rest/client/nurses/nurseOrder.action"
				+ "?startDate=" + startDate + "&endDate=" + endDate
				+ "&careId=" + selectIdValue + "&oldId=" + oldId;

		StringRequest sReq = new StringRequest(Method.GET, nurseUrl,
				new Listener<String>() {

					@Override
					public void onResponse(String response) {
						progressDialog.dismiss();
						try {
							Trace.e("getNurseByVolley---------    " + response);
							JSONObject jo = new JSONObject(response);
							boolean isConstainsSelectedNurse = false;
							if (Res.isSuccess(jo)) {
								// The whole raw response is cached and parsed again by the confirm
								// fallback and by the chooser.
								nurseListJson = response;
								
								// 判断在当前时间段内是否包含已选择护工
								if (TextUntil.isValidate(nurseId,
										jo.optString("response"))) {
									JSONArray array = new JSONArray(
											jo.optString("response"));
									for (int i = 0; i < array.length(); i++) {
										JSONObject tempObject = (JSONObject) array
												.get(i);
										if (nurseId.equals(tempObject
												.optString("nurseid"))) {
											isConstainsSelectedNurse = true;
											break;
										}
									}
								}
							} else if (Res.isNoData(jo)) {
								UIHelper.showMyToast(
										OrderContinueActivity.this,
										jo.optString("message"));
							} else {
								UIHelper.showMyToast(
										OrderContinueActivity.this,
										"获取家护师信息失败");
							}

							// Also clears the nurse after a no-data or failed response, since the
							// flag is only set inside the success branch.
							if (!isConstainsSelectedNurse) {
								nurseId = null; 
								nurseName = null;
							}
						} catch (Exception e) {
							nurseId = null; 
							nurseName = null;
							e.printStackTrace();
							UIHelper.showMyToast(OrderContinueActivity.this,
									"获取家护师信息失败");
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						progressDialog.dismiss();
						nurseId = null; 
						nurseName = null;
						UIHelper.showMyToast(OrderContinueActivity.this, "获取失败");
						// Swaps the form for the error layout; refresh restores it and retries
						// with the same dates, replacing its listener on each failure.
						scroll.setVisibility(View.GONE);
						llNetError.setVisibility(View.VISIBLE);
						btn_refresh.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								scroll.setVisibility(View.VISIBLE);
								llNetError.setVisibility(View.GONE);
								getNurseByVolley(startDate, endDate);
							}
						});
						Trace.e(error.toString());
					}
				}) {
			// Sends userId and token from GlobalBuffer as headers; the price and care-type
			// requests add none.
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("userId", GlobalBuffer.userId);
				params.put("token", GlobalBuffer.token);
				return params;
			}
		};
		sReq.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 1, 1.0f));
		GlobalBuffer.getRequestQueue().add(sReq);
	}

	/**
	 * On success, opens AddOlderInfoOneActivity in modify mode with the raw record, using request
	 * code 1 so onActivityResult reloads care types.
	 */
	private void getOldInfoByVolley(final String oldId) {
		final Dialog progressDialog = DialogTool
				.getQueryLoadingDialog(OrderContinueActivity.this);
		progressDialog.show();
		final String oldInfoUrl = "http://203.0.113.10:8081/NBBT/rest/client/old/oldOne.action"
				+ "?oldId=" + oldId;
		StringRequest request = new StringRequest(Method.GET, oldInfoUrl,
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						progressDialog.dismiss();
						try {
							Trace.e("getOldInfoByVolley---------    "
									+ response);

							JSONObject jo = new JSONObject(response);
							if (Res.isSuccess(jo)) {
								Intent modifyIntent = new Intent(
										OrderContinueActivity.this,
										AddOlderInfoOneActivity.class);
								modifyIntent.putExtra("oldId", oldId);
								modifyIntent.putExtra("oldInfo",
										jo.optString("response"));
								modifyIntent.putExtra("isModify", true);
								startActivityForResult(modifyIntent, 1);
							} else {
								UIHelper.showMyToast(
										OrderContinueActivity.this, "没有该受护人信息");
							}
						} catch (JSONException e) {
							UIHelper.showMyToast(OrderContinueActivity.this,
									"没有该受护人信息");
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						progressDialog.dismiss();
						UIHelper.showMyToast(OrderContinueActivity.this,
								"没有该受护人信息");
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("userId", GlobalBuffer.userId);
				params.put("token", GlobalBuffer.token);
				return params;
			}
		};
		request.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 1, 1.0f));
		GlobalBuffer.getRequestQueue().add(request);
	}

}
