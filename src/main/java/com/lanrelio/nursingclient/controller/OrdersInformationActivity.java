/*
 * Collects the details of a care order (city, street address, service start and end dates), prices
 * it on the server, finds nurses available for the chosen dates, and passes everything on to
 * OrdersPayActivity. Date, city and nurse pickers return through onActivityResult. Once both dates
 * pass the checks, getPriceInfoByVolley runs, and only on a successful price response does it
 * chain into getNurseByVolley. The price strings, the priced date range, the raw nurse list and
 * the chosen nurse are fields shared between these callbacks and onClick. On submit, onClick reads
 * them back and, if no nurse was picked, falls back to the first nurse in the list.
 */
package com.lanrelio.nursingclient.controller;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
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
import com.lanrelio.nursingclient.view.CitySelectedActivity;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述:订单详细信息
 */
public class OrdersInformationActivity extends BaseActivity implements
		View.OnClickListener {
	private View back;
	private TextView tvTitle; // 标题栏
	private TextView city, tv_discountdays;
	private Button ok;
	private TextView old_time_start, choose;
	private TextView old_time_end;
	private RelativeLayout start, end;
	private ScrollView scroll;
	private TextView orders_day, orders_money, orders_front_money;
	/**
	 * Request codes that tell the results apart in onActivityResult; the two date codes are also
	 * passed to the pickers as "targetCode".
	 */
	private final int requestCode_city = 2;
	private final int requestCode_datestart = 5;
	private final int requestCode_dateend = 6;
	private final int requestCode_choose = 7;
	/**
	 * Holds the range last sent to the price request. It is forwarded to the payment screen, so it
	 * reflects the last priced range rather than whatever the date views show.
	 */
	private String startDateString;
	private String endDateString;

	private EditText old_detailArea_name;
	/**
	 * Indices returned by the city picker and handed back to it on the next open; they stay 0
	 * until a city result arrives.
	 */
	private int currentProvice, currentCity, currentDistrict;

	private String oldId;

	private SharedPreferences sp;
	private SharedPreferences.Editor ed;
	/**
	 * The first three are filled from the price response. nurseListJson holds the raw body of the
	 * last successful nurse query and is null while a query is pending or after one fails.
	 */
	private String totalDay, totalPrice, frontPrice, nurseListJson;

	/**
	 * Set either from the ChooseNurseActivity result or, at submit, from the first nurse in
	 * nurseListJson. It is cleared whenever a new nurse query does not list it.
	 */
	private String nurseId; // 选择的家护师, 手动
	private String nurseName;

	private List<JSONObject> list;
	private JSONArray ja;

	private LinearLayout llNetError;
	private Button btn_refresh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, this,
				OrdersInformationActivity.class);
		setContentView(R.layout.orders_information);
		setView();
		oldId = getIntent().getStringExtra("oldId");
		System.out.println("------------------" + oldId);
		// When both date views already hold text that passes TextUntil.isValidate, pricing starts
		// straight away and the nurse-choice view is shown.
		if (TextUntil.isValidate(old_time_start.getText().toString(),
				old_time_end.getText().toString())) {
			updateDateInfo(old_time_start.getText().toString(), old_time_end
					.getText().toString());
			choose.setVisibility(View.VISIBLE);
		}
	}

	private void setView() {
		tvTitle = (TextView) findViewById(R.id.main_head_title);
		tvTitle.setText("订单信息");

		scroll = (ScrollView) findViewById(R.id.scroll);
		llNetError = (LinearLayout) findViewById(R.id.ll_neterror);
		btn_refresh = (Button) findViewById(R.id.btn_refresh);

		back = (LinearLayout) findViewById(R.id.backLayout);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		ok = (Button) findViewById(R.id.orders_ok);
		ok.setOnClickListener(this);
		city = (TextView) findViewById(R.id.city_name);
		city.setOnClickListener(this);
		start = (RelativeLayout) findViewById(R.id.start);
		start.setOnClickListener(this);
		end = (RelativeLayout) findViewById(R.id.end);
		end.setOnClickListener(this);
		choose = (TextView) findViewById(R.id.choose);
		choose.setOnClickListener(this);
		old_time_start = (TextView) findViewById(R.id.old_time_start);
		old_time_end = (TextView) findViewById(R.id.old_time_end);

		orders_day = (TextView) findViewById(R.id.orders_day);
		orders_money = (TextView) findViewById(R.id.orders_money);
		orders_front_money = (TextView) findViewById(R.id.orders_front_money);

		old_detailArea_name = (EditText) findViewById(R.id.old_detailArea_name);
		// Must run after city and old_detailArea_name are bound, because it writes the saved
		// values into them.
		isaddress();
		old_detailArea_name.requestFocus();
		// Puts the cursor at the end of any prefilled address so typing appends to it.
		old_detailArea_name
				.setSelection(old_detailArea_name.getText().length());

		tv_discountdays = (TextView) findViewById(R.id.tv_discountdays);
	}

	/**
	 * Prefills city and address from the "order" preferences; a key that is missing or not valid
	 * leaves its view unchanged.
	 */
	private void isaddress() {

		sp = getSharedPreferences("order", MODE_PRIVATE);
		ed = sp.edit();

		if (TextUntil.isValidate(sp.getString("area", ""))) {

			city.setText(sp.getString("area", ""));
		}
		if (TextUntil.isValidate(sp.getString("address", ""))) {

			old_detailArea_name.setText(sp.getString("address", ""));
		}
	}

	/**
	 * 获取某时间段是否有家护师
	 * 
	 * @param startDate
	 *            开始时间
	 * @param endDate
	 *            结束时间
	 */
	private void getNurseByVolley(final String startDate, final String endDate) {
		// Cleared before the request, so the choose button and the submit fallback never use a
		// list that belongs to older dates.
		nurseListJson = null;
		final Dialog progressDialog = DialogTool
				.getQueryLoadingDialog(OrdersInformationActivity.this);
		progressDialog.show();
		StringRequest sr = new StringRequest(Request.Method.GET,
				"http://203.0.113.10:8081"
						+ "/NBBT/rest/client/nurses/nurseOrder.action?startDate="
						+ startDate + "&endDate=" + endDate + "&careId="
						+ getIntent().getStringExtra("orderTypeId") + "&oldId="
						+ getIntent().getStringExtra("oldId"),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						progressDialog.dismiss();
						try {
							Trace.e("getNurseByVolley---------    " + response);
							JSONObject jo = new JSONObject(response);
							// Starts false, so a non-success reply, a no-data reply, or a list
							// without the chosen nurse all clear the selection at the check below.
							boolean isConstainsSelectedNurse = false;
							if (Res.isSuccess(jo)) {
								nurseListJson = response;
								// The scan runs only when a nurse was already chosen and the reply
								// has a "response" payload; it stops at the first entry whose
								// "nurseid" matches.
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
										OrdersInformationActivity.this,
										jo.optString("message"));
							} else {
								UIHelper.showMyToast(
										OrdersInformationActivity.this, "获取家护师信息失败");
							}

							// Example: the user picked nurse id 12 and then changed dates. If the
							// new list lacks 12, the selection is dropped and submit later falls
							// back to the first listed nurse.
							if (!isConstainsSelectedNurse) {
								nurseId = null;
								nurseName = null;
							}

						} catch (Exception e) {
							// A parse failure also drops the selection, just as a missing nurse
							// does.
							nurseId = null;
							nurseName = null;
							e.printStackTrace();
							UIHelper.showMyToast(OrdersInformationActivity.this,
									"获取家护师信息失败");
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						progressDialog.dismiss();
						nurseId = null;
						nurseName = null;
						UIHelper.showMyToast(OrdersInformationActivity.this,
								"获取失败");
						// 显示网络异常界面
						scroll.setVisibility(View.GONE);
						llNetError.setVisibility(View.VISIBLE);
						btn_refresh.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								scroll.setVisibility(View.VISIBLE);
								llNetError.setVisibility(View.GONE);
								getNurseByVolley(startDate, endDate);
							}
						});
						Trace.e(error.toString());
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
		// 10000 ms timeout, one retry, backoff multiplier 1.0.
		sr.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
		GlobalBuffer.getRequestQueue().add(sr);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Checks run in order: city, address, start, end, then orders_day. orders_day only gets
		// text from a successful price response, so this stops submits that were never priced.
		case R.id.orders_ok:
			if (!TextUntil.isValidate(city.getText().toString())) {
				DialogTool.showAlterDialog(this, "请选择城市信息！");
				return;
			}
			if (!TextUntil.isValidate(old_detailArea_name.getText().toString())) {
				DialogTool.showAlterDialog(this, "请输入详细地址！！");
				return;
			}
			if (!TextUntil.isValidate(old_time_start.getText().toString())) {
				DialogTool.showAlterDialog(this, "请选择服务开始时间！");
				return;
			}
			if (!TextUntil.isValidate(old_time_end.getText().toString())) {
				DialogTool.showAlterDialog(this, "请选择服务结束时间！");
				return;
			}

			if (!TextUntil.isValidate(orders_day.getText().toString())) {
				DialogTool.showAlterDialog(this, "请 确认服务时间！");
				return;
			}
			TimeUtils.getLongTimeFromDateString(old_time_start.getText()
					.toString());
			TimeUtils.getLongTimeFromDateString(old_time_end.getText()
					.toString());

			Intent targetIntent = new Intent(OrdersInformationActivity.this,
					OrdersPayActivity.class);
			targetIntent.putExtra("orderTypeId", getIntent().getStringExtra(
					"orderTypeId"));
			targetIntent.putExtra("careName",
					getIntent().getStringExtra("careName"));
			targetIntent.putExtra("oldId", getIntent().getStringExtra("oldId"));

			targetIntent.putExtra("totalDay", totalDay);
			targetIntent.putExtra("totalPrice", totalPrice);
			targetIntent.putExtra("frontPrice", frontPrice);
			targetIntent.putExtra("startDate", startDateString);
			targetIntent.putExtra("endDate", endDateString);
			// The full address is the city text joined directly to the detail text, with no
			// separator.
			targetIntent.putExtra("address", city.getText().toString()
					+ old_detailArea_name.getText().toString());
			targetIntent.putExtra("area", city.getText().toString());

			// 获取家护师信息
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
			if (TextUntil.isValidate(nurseId)) {
				targetIntent.putExtra("nurseId", nurseId);
				targetIntent.putExtra("nurseName", nurseName);
			} else {
				DialogTool.showAlterDialog(this, "家护师信息为空！");
				return;
			}
			startActivity(targetIntent);
			break;
		case R.id.backLayout:
			this.finish();
			break;
		case R.id.city_name:
			Intent intent_city = new Intent();
			intent_city.setClass(this, CitySelectedActivity.class);
			if (TextUntil.isValidate(currentProvice + "")) {
				intent_city.putExtra("currentProvice", currentProvice);
				intent_city.putExtra("currentCity", currentCity);
				intent_city.putExtra("currentDistrict", currentDistrict);
			}

			this.startActivityForResult(intent_city, requestCode_city);

			break;
		// Opens the date picker at the current start. Otherwise it opens at tomorrow; the lenient
		// Calendar rolls, for example, day 31 + 1 into the first day of the next month. MONTH is
		// zero-based, hence the +1.
		case R.id.start: // 开始时间

			Intent intent_start = new Intent();
			intent_start.setClass(this, DateSelectedctivity.class);
			intent_start.putExtra("targetCode", requestCode_datestart);
			if (TextUntil.isValidate(old_time_start.getText().toString())) {
				// Cuts fixed positions 0–4, 5–7 and 8–10, so the text must follow a yyyy-MM-dd
				// layout.
				String startYear = old_time_start.getText().toString()
						.substring(0, 4);
				String startMonth = old_time_start.getText().toString()
						.substring(5, 7);
				String startDay = old_time_start.getText().toString()
						.substring(8, 10);

				intent_start.putExtra("year", startYear);
				intent_start.putExtra("month", startMonth);
				intent_start.putExtra("day", startDay);

			} else {
				Calendar current = Calendar.getInstance();
				current.set(Calendar.DAY_OF_MONTH,
						current.get(Calendar.DAY_OF_MONTH) + 1);
				intent_start.putExtra("year", current.get(Calendar.YEAR) + "");
				intent_start.putExtra("month", (current.get(Calendar.MONTH) + 1)
						+ "");
				intent_start.putExtra("day",
						current.get(Calendar.DAY_OF_MONTH) + "");
			}
			this.startActivityForResult(intent_start, requestCode_datestart);
			break;
		case R.id.end: // 结束时间
			// This local variable shadows the field of the same name, so opening the end picker
			// leaves the priced range untouched.
			String startDateString = old_time_start.getText().toString();
			// The end picker opens only after a start exists, positioned at the current end or at
			// start + 1 day.
			if (TextUntil.isValidate(startDateString)) {
				// 如果存在结束日期，日历定位至该日期，否则定位至开始日期加1天
				Intent intent_end = new Intent();
				intent_end.setClass(this, DateSelectedctivity2.class);
				intent_end.putExtra("targetCode", requestCode_dateend);
				String endYear = "";
				String endMonth = "";
				String endDay = "";
				String endDateString = old_time_end.getText().toString();
				if (TextUntil.isValidate(endDateString)) {
					endYear = endDateString.substring(0, 4);
					endMonth = endDateString.substring(5, 7);
					endDay = endDateString.substring(8, 10);
				} else {
					Calendar current = Calendar.getInstance();
					current.setTime(new Date(TimeUtils
							.getLongTimeFromDateString(startDateString)));
					current.set(Calendar.DAY_OF_MONTH,
							current.get(Calendar.DAY_OF_MONTH) + 1);
					endYear = current.get(Calendar.YEAR) + "";
					endMonth = (current.get(Calendar.MONTH) + 1) + "";
					endDay = current.get(Calendar.DAY_OF_MONTH) + "";
				}
				intent_end.putExtra("year", endYear);
				intent_end.putExtra("month", endMonth);
				intent_end.putExtra("day", endDay);
				this.startActivityForResult(intent_end, requestCode_dateend);
			} else {
				DialogTool.showAlterDialog(this, "请先选择开始时间！");
			}
			break;
		case R.id.choose:
			// 跳转至选择家护师界面
			if (!TextUntil.isValidate(nurseListJson)) {
				UIHelper.showMyToast(this, "家护师信息为空");
				return;
			}
			Intent intent_choose = new Intent(this, ChooseNurseActivity.class);
			intent_choose.putExtra("obj", nurseListJson);
			startActivityForResult(intent_choose, requestCode_choose);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		long startTime = 0, endTime = 0;
		switch (requestCode) {
		// "change01" carries the displayed city name; the indices are kept for reopening the
		// picker.
		case requestCode_city: // 城市信息
			if (data == null) {
				return;
			}
			TextView city = (TextView) this.findViewById(R.id.city_name);
			city.setText(data.getStringExtra("change01"));
			currentProvice = data.getIntExtra("currentProvice", 0);
			currentCity = data.getIntExtra("currentCity", 0);
			currentDistrict = data.getIntExtra("currentDistrict", 0);
			break;
		case requestCode_datestart: // 开始时间信息
			if (data == null) {
				return;
			}
			String startDate = data.getStringExtra("change01");
			startTime = 0;
			if (TextUntil.isValidate(startDate)) {
				startTime = TimeUtils.getLongTimeFromDateString(startDate);
				// The start must be strictly later than the value from getCurrentDateLong. If it
				// is not, the alert shows and the start view keeps its old value.
				if (startTime <= TimeUtils.getCurrentDateLong()) {
					DialogTool.showAlterDialog(this, "开始时间必需大于当天！");
					return;
				}
			}
			String endDate = old_time_end.getText().toString();
			if (TextUntil.isValidate(endDate)) {
				if (!TextUntil.isValidate(startDate)) {
					return;
				}
				endTime = TimeUtils.getLongTimeFromDateString(endDate);
				// A new start on or after the existing end keeps the start, clears the end and
				// skips pricing, so the user must pick the end again.
				if (endTime <= startTime) {
					old_time_start.setText(startDate);
					old_time_end.setText("");
					return;
				}
				final long distanceLong = endTime - startTime;
				// Converts the span from milliseconds to seconds and compares it with 180 days =
				// 15,552,000 seconds. A 181-day span (15,638,400 s) triggers the alert and leaves
				// the start unchanged.
				if (distanceLong / 1000 > (180 * 24 * 60 * 60)) {
					DialogTool.showAlterDialog(this, "您的时间跨度太大了！");
					return;
				}

				old_time_start.setText(startDate);

				getPriceInfoByVolley(startDate, endDate);
				choose.setVisibility(View.VISIBLE);

			} else {
				// With no end yet, the start is only displayed, and the nurse choice is hidden
				// until both dates are priced.
				old_time_start.setText(data.getStringExtra("change01"));
				choose.setVisibility(View.GONE);
			}
			break;
		case requestCode_dateend: // 结束日期信息
			if (data == null) {
				return;
			}
			String endDate2 = data.getStringExtra("change01");
			endTime = 0;
			if (TextUntil.isValidate(endDate2)) {
				endTime = TimeUtils.getLongTimeFromDateString(endDate2);
				// The end must be strictly later than the value from getTomorrowDateLong,
				// otherwise nothing changes.
				if (endTime <= TimeUtils.getTomorrowDateLong()) {
					DialogTool.showAlterDialog(this, "开始时间必需大于明天！");
					return;
				}
			}

			String startDate2 = old_time_start.getText().toString();
			if (TextUntil.isValidate(startDate2)) {
				if (!TextUntil.isValidate(endDate2)) {
					return;
				}
				startTime = TimeUtils.getLongTimeFromDateString(startDate2);
				// The end must exceed the current start, and the same 180-day limit applies as for
				// a new start; only then is the end shown and the range priced.
				if (endTime <= startTime) {
					DialogTool.showAlterDialog(this, "结束时间必需大于开始时间 ！");
					return;
				}

				final long distanceLong = endTime - startTime;
				if (distanceLong / 1000 > (180 * 24 * 60 * 60)) {
					DialogTool.showAlterDialog(this, "您的时间跨度太大了！");
					return;
				}
				old_time_end.setText(endDate2);
				getPriceInfoByVolley(startDate2, endDate2);
				choose.setVisibility(View.VISIBLE);
			} else {
				old_time_end.setText(data.getStringExtra("change01"));
				choose.setVisibility(View.GONE);
			}
			break;

		case requestCode_choose: // 选择的家护师信息
			if (data == null) {
				return;
			}
			// The picker result replaces any earlier choice. A later date change can still clear
			// it through getNurseByVolley.
			nurseId = data.getStringExtra("nurseid");
			nurseName = data.getStringExtra("nurseName");
			choose.setText("您已选择家护师： " + nurseName);
			break;
		default:
			break;
		}

	}

	// 服务的开始时间和结束时间控制
	private void updateDateInfo(String starDate, String endDate) {
		// Called only from onCreate. It requires both strings to be valid and an end strictly
		// after the start; an equal or earlier end shows an alert and sends no request.
		if (!TextUntil.isValidate(starDate, endDate)) {
			return;
		}
		long startTime = TimeUtils.getLongTimeFromDateString(starDate);
		long endTime = TimeUtils.getLongTimeFromDateString(endDate);
		if (endTime > startTime) {
			getPriceInfoByVolley(starDate, endDate);

		} else {
			DialogTool.showAlterDialog(this, "请确认时间！");
		}

	}

	private void getPriceInfoByVolley(final String starDate, final String endDate) {
		// Recorded before the request is sent, so a failed price request still changes the range
		// forwarded at submit.
		startDateString = starDate;
		endDateString = endDate;
		final Dialog progressDialog = DialogTool
				.getQueryLoadingDialog(OrdersInformationActivity.this);
		progressDialog.show();
		System.out.println("-----------------oldId=" + oldId);
		// A POST request whose parameters all travel in the URL query string and that has no body.
		StringRequest sr = new StringRequest(Request.Method.POST,
						"http://203.0.113.10:8081"
								+ "/NBBT/rest/client/user/priceUser.action"
								+ "?careId="
								+ getIntent().getStringExtra("orderTypeId")
								+ "&startDate=" + starDate + "&endDate=" + endDate,
						new Response.Listener<String>() {

							@Override
							public void onResponse(String response) {
								progressDialog.dismiss();
								try {
									Trace.e("getOrderTypeByVolley---------    "
											+ response);
									JSONObject jo = new JSONObject(response);
									// On success, "response" is parsed as an object whose
									// "totalValue", "frontValue" and "day" fill the three summary
									// views.
									if (Res.isSuccess(jo)) {
										if (TextUntil.isValidate(jo
												.optString("response"))) {
											JSONObject price = new JSONObject(
													jo.optString("response"));
											totalPrice = price
													.optString("totalValue");
											frontPrice = price
													.optString("frontValue");
											totalDay = price.optString("day");
											orders_day.setText(totalDay);
											orders_money.setText(totalPrice);
											orders_front_money
													.setText(frontPrice);

											// optString turns a JSON null into the text "null",
											// which hides the discount label. Otherwise the value
											// is read as an object whose "sl" gives the free days,
											// e.g. sl 3 shows 新客户首单前3天免费.
											if (price.optString("customerDisCount")
													.toString().equals("null")) {
												tv_discountdays
														.setVisibility(View.GONE);
											} else {
												JSONObject jo_customerDisCount = price
														.getJSONObject("customerDisCount");
												tv_discountdays
														.setText("新客户首单前"
																+ jo_customerDisCount
																		.optString("sl")
																+ "天免费");
											}

										}
										// 获取家护师信息
										getNurseByVolley(starDate, endDate);
									} else {
										UIHelper.showMyToast(
												OrdersInformationActivity.this,
												"获取失败");
									}
								} catch (JSONException e) {
									e.printStackTrace();
									UIHelper.showMyToast(
											OrdersInformationActivity.this,
											"提交失败");
								}
							}
						},
						new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								progressDialog.dismiss();
								UIHelper.showMyToast(
										OrdersInformationActivity.this, "获取失败");
								Trace.e(error.toString());
							}

						}) {
					@Override
					public Map<String, String> getHeaders()
							throws AuthFailureError {
						Map<String, String> params = new HashMap<String, String>();
						params.put("userId", GlobalBuffer.userId);
						params.put("token", GlobalBuffer.token);
						return params;
					}
				};
		sr.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
		Trace.d("getPriceInfoByVolley    " + sr.getUrl());
		GlobalBuffer.getRequestQueue().add(sr);
	}
}
