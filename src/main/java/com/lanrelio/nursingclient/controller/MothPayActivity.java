/*
 * Shows one month's bill from an order and forwards its payment data to
 * OrderPaymentsAgainActivity. Input is either a "json" extra holding orderInfo and billIndex,
 * which is unpacked into the intent's own extras, or those two extras directly. orderInfo supplies
 * the order id and a billList array, and the entry at billIndex (default 0) fills the dates, cost
 * totals, amount due and one MonthPayItem row per detail entry. Both coupon labels come from
 * GlobalBuffer.cashInfoString. The commit button packs order id, bill type, month and amount due
 * into a JSON "json" extra for the next screen.
 */
package com.lanrelio.nursingclient.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrelio.nursingclient.BaseActivity;
import com.lanrelio.nursingclient.R;
import com.lanrelio.nursingclient.util.TextUntil;
import com.lanrelio.nursingclient.util.Trace;
import com.lanrelio.nursingclient.view.MonthPayItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 *月结算订单支付页
 */
public class MothPayActivity extends BaseActivity implements View.OnClickListener {

	private TextView tvTitle;
	private LinearLayout back;

	/**
	 * 这些字段从传入的订单信息中解析， 确认支付时传给支付界面
	 */

	private String orderIdString;// 订单ID
	private String billType;// 账单类型
	private String monthString;// 月份
	private String shouldPay;// 应支付

	private TextView mMonthPayBegin;
	private TextView mMonthPayEnd;
	private TextView mMonthPayAllDay;
	private TextView mMonthPayAllCost;
	private TextView mMonthPayBeforCost;
	private TextView mMonthPayCouponFirst;
	private TextView mMonthPayCouponSecond;
	private TextView mMonthPayShouldPay;
	private Button mMonthPayCommitBtn;
	private LinearLayout mMonthPayDetailLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, this, MothPayActivity.class);
		setContentView(R.layout.moth_pay);
		init();
	}

	/*
	 * 初始化整个界面
	 */
	private void init() {
		// setView must run first because initData writes into the view fields it assigns.
		setView();
		initData();
	}

	/**
	 * 初始化控件
	 */
	private void setView() {
		tvTitle = (TextView) findViewById(R.id.main_head_title);
		tvTitle.setText("月结账单");
		back = (LinearLayout) findViewById(R.id.backLayout);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		mMonthPayBegin = (TextView) findViewById(R.id.mMonthPayBegin);
		mMonthPayEnd = (TextView) findViewById(R.id.mMonthPayEnd);
		mMonthPayAllDay = (TextView) findViewById(R.id.mMonthPayAllDay);
		mMonthPayAllCost = (TextView) findViewById(R.id.mMonthPayAllCost);
		mMonthPayBeforCost = (TextView) findViewById(R.id.mMonthPayBeforCost);
		mMonthPayCouponFirst = (TextView) findViewById(R.id.mMonthPayCouponFirst);
		mMonthPayCouponSecond = (TextView) findViewById(R.id.mMonthPayCouponSecond);
		mMonthPayShouldPay = (TextView) findViewById(R.id.mMonthPayShouldPay);
		mMonthPayDetailLayout = (LinearLayout) findViewById(R.id.mMonthPayDetailLayout);
		mMonthPayCommitBtn = (Button) findViewById(R.id.mMonthPayCommitBtn);
		mMonthPayCommitBtn.setOnClickListener(this);

	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// 账单中心和全部账单传来 "json" = {orderInfo, billIndex}
		if (TextUntil.isValidate(getIntent().getStringExtra("json"))) {
			try {
				JSONObject json = new JSONObject(getIntent().getStringExtra("json"));
				// getIntent returns the same Intent each time, so these puts make both input
				// styles readable by the block below; a missing billIndex becomes 0 through
				// optInt.
				getIntent().putExtra("orderInfo", json.optString("orderInfo")).putExtra("billIndex", json.optInt("billIndex"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (TextUntil.isValidate(this.getIntent().getStringExtra("orderInfo"))) {
			Trace.e("orderInfo----------1        "
					+ this.getIntent().getStringExtra("orderInfo"));
			try {
				JSONObject orderInfo = new JSONObject(this.getIntent()
						.getStringExtra("orderInfo"));
				orderIdString = orderInfo.optString("orderid");
				JSONArray billList = new JSONArray(orderInfo
						.optString("billList"));
				// An index outside billList makes get throw JSONException; the catch below then
				// skips all the remaining fields, leaving the order fields null.
				JSONObject billInfo=(JSONObject) billList.get(getIntent()
						.getIntExtra("billIndex",0));

				if (TextUntil.isValidate(GlobalBuffer.cashInfoString)) {
					JSONObject cashInfo = new JSONObject(
							GlobalBuffer.cashInfoString);
					// Both coupon labels show the same voucher_value, or an empty string when it
					// is absent.
					mMonthPayCouponFirst.setText(cashInfo.optString(
							"voucher_value", ""));
					mMonthPayCouponSecond.setText(cashInfo.optString(
							"voucher_value", ""));
				}

				// Dates show only when longer than 10 characters and are cut to the first 10, e.g.
				// "yyyy-MM-dd HH:mm:ss" becomes "yyyy-MM-dd"; a value of exactly 10 characters is
				// not shown.
				if (billInfo.optString("ksrq", "").length() > 10) {
					mMonthPayBegin.setText(billInfo.optString("ksrq")
							.substring(0, 10));
				}
				if (billInfo.optString("jsrq", "").length() > 10) {
					mMonthPayEnd.setText(billInfo.optString("jsrq").substring(
							0, 10));
				}
				// The detail array is parsed only when its text is longer than 5 characters, so ""
				// and "[]" add no rows.
				if (billInfo.optString("billDetilInfo", "").length() > 5) {
					JSONArray billDetailArray = new JSONArray(billInfo
							.optString("billDetilInfo"));
					for (int i = 0; i < billDetailArray.length(); i++) {
						JSONObject tempObject = (JSONObject) billDetailArray
								.get(i);
						// One MonthPayItem per detail entry, built from name and totalpay and
						// appended in array order.
						MonthPayItem itemView = new MonthPayItem(this);
						itemView.initViews(tempObject.optString("name"),tempObject.optString("totalpay"));
										mMonthPayDetailLayout.addView(itemView);
					}
				}

				billType = billInfo.optString("billtype", "");
				monthString = billInfo.optString("monthday", "");
				// The amount due comes from voucherValue; the same string is shown here and
				// forwarded on commit.
				shouldPay = billInfo.optString("voucherValue", "");
				mMonthPayAllCost.setText(billInfo.optString("totalpay", ""));
				mMonthPayBeforCost.setText(billInfo.optString("djValue", ""));
				mMonthPayShouldPay.setText(shouldPay);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		Intent monthPayIntent = null;
		switch (v.getId()) {
		case R.id.backLayout:
			finish();
			break;
		case R.id.mMonthPayCommitBtn:
			monthPayIntent = new Intent(this, OrderPaymentsAgainActivity.class);
			// A field left null by initData is dropped rather than stored, because JSONObject.put
			// with a null value removes that key.
			JSONObject jo = new JSONObject();
			try {
				jo.put("orderId", orderIdString);
				jo.put("billType", billType);
				jo.put("monthday", monthString);
				jo.put("shouldPay", shouldPay);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Trace.e("moth----------------------    " + jo.toString());
			// The next screen receives the four values only as this JSON string under "json".
			monthPayIntent.putExtra("json", jo.toString());
			startActivity(monthPayIntent);
			break;

		default:
			break;
		}

	}

}
