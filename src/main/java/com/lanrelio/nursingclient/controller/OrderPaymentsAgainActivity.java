/*
 * Shows the payment screen for an existing bill. Order id, bill type, month and amount come either
 * from a "json" extra or, overriding it, from one entry of the billList inside an "orderInfo"
 * extra. That amount is compared with the cached balance in GlobalBuffer.cashInfoString, and the
 * screen offers balance payment, WeChat, Alipay, offline transfer or recharging. The WeChat,
 * Alipay and offline paths blank the month when billType is "04", while the balance request sends
 * monthday as is. A successful balance payment sets GlobalBuffer.isUpdatePaycash, which onResume
 * checks to rebuild the layout and recompute the balance.
 */
package com.lanrelio.nursingclient.controller;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lanrelio.nursingclient.BaseActivity;
import com.lanrelio.nursingclient.R;
import com.lanrelio.nursingclient.alipay.AliPayListener;
import com.lanrelio.nursingclient.alipay.AliPayTool;
import com.lanrelio.nursingclient.util.DialogTool;
import com.lanrelio.nursingclient.util.Res;
import com.lanrelio.nursingclient.util.TextUntil;
import com.lanrelio.nursingclient.util.Trace;
import com.lanrelio.nursingclient.util.UIHelper;
import com.lanrelio.nursingclient.weixinpay.WeixinPayTask;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderPaymentsAgainActivity extends BaseActivity implements
		OnClickListener {

	private ImageView mPayChargeImg, mPayBalanceImage, mPayOutLineSelect,
			mPayCouponSelect;
	private boolean isCoupon = true;
	private boolean isBalancePay;
	private float float_cash_value;
	private float float_frontPrice;
	private boolean ispay;
	/**
	 * Bill fields filled by setBodyView from the intent extras and read by every payment path;
	 * they stay null when neither extra parses.
	 */
	private String orderId;
	private String billType;
	private String monthday;
	private String shouldPay;
	private String needpay;
	private String careName;
	private String oldInfo;
	private String selectIdValue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, this,
				OrderPaymentsAgainActivity.class);
		setContentView(R.layout.activity_order_payments_again);
		init();
	}

	/**
	 * Unlike the deposit screen, this does not clear GlobalBuffer.isUpdatePaycash, so a flag still
	 * set when this screen is created causes a rebuild in the first onResume.
	 */
	private void init() {
		setBodyView();
	}

	private void setBodyView() {
		btnBack = (LinearLayout) findViewById(R.id.backLayout);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.main_head_title);
		tvTitle.setText("账单支付");

		mPayBalanceImage = (ImageView) findViewById(R.id.mPayBalanceImage);
		mPayOutLineSelect = (ImageView) findViewById(R.id.mPayOutLineSelect);

		((LinearLayout) findViewById(R.id.ll_ali)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.ll_wechat)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.ll_bank)).setOnClickListener(this);

		findViewById(R.id.mPayBalanceLayout).setOnClickListener(this);
		findViewById(R.id.mPayCommitBtn).setOnClickListener(this);
		findViewById(R.id.mPayChargeImg).setOnClickListener(this);

		((RelativeLayout) findViewById(R.id.rl_rechagedl))
				.setOnClickListener(this);
		// First source: a flat bill object with the camelCase keys orderId, billType, monthday and
		// shouldPay.
		if (TextUntil.isValidate(getIntent().getStringExtra("json"))) {
			try {
				JSONObject billJson = new JSONObject(getIntent().getStringExtra("json"));
				orderId = billJson.optString("orderId");
				billType = billJson.optString("billType");
				monthday = billJson.optString("monthday");
				shouldPay = billJson.optString("shouldPay");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Bill details from the order info override the values above
		if (TextUntil.isValidate(getIntent().getStringExtra("orderInfo"))) {
			try {
				JSONObject orderInfo = new JSONObject(getIntent()
						.getStringExtra("orderInfo"));
				Trace.e("again-------------------------"
						+ getIntent().getStringExtra("orderInfo"));
				// Fields are assigned one at a time, so an exception partway through leaves
				// orderId from orderInfo mixed with bill values from the json extra.
				orderId = orderInfo.optString("orderid");
				// billList is stored as a string. If the key is absent, optString returns an empty
				// string, JSONArray throws, and the bill fields keep their json-extra values.
				// billIndex defaults to 0, and an index outside the list also throws at the get
				// call.
				JSONArray billList = new JSONArray(orderInfo
						.optString("billList"));
				JSONObject billInfo = (JSONObject) billList.get(getIntent()
						.getIntExtra("billIndex", 0));
				JSONObject jo;
				if (TextUntil.isValidate(GlobalBuffer.cashInfoString)) {
					jo = new JSONObject(GlobalBuffer.cashInfoString);
				}
				// These lower-case keys default to empty strings; totalpay becomes shouldPay, the
				// amount used by every payment path.
				billType = billInfo.optString("billtype", "");
				monthday = billInfo.optString("monthday", "");
				shouldPay = billInfo.optString("totalpay", "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// shouldPay must be a numeric string by this point, since Float.valueOf throws on null or
		// empty text, so at least one extra has to supply it.
		float_frontPrice = Float.valueOf(shouldPay);
		needpay = shouldPay;
		// Without cached balance JSON, float_cash_value keeps its earlier value, which is zero on
		// first creation.
		if (TextUntil.isValidate(GlobalBuffer.cashInfoString)) {
			try {
				JSONObject jo = new JSONObject(GlobalBuffer.cashInfoString);
				((TextView) findViewById(R.id.mPayBalanceLabel1)).setText("余额"
						+ jo.optString("cash_value"));
				float_cash_value = Float.valueOf(jo.optString("cash_value"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Example: balance 200 and bill 200 allow balance payment and hide the alert; balance 150
		// and bill 200 leave ispay false and the alert visible.
		if (float_cash_value >= float_frontPrice) {
			((TextView) findViewById(R.id.malertText))
					.setVisibility(View.GONE);
			ispay = true;
		} else {
			ispay = false;
		}
		((TextView) findViewById(R.id.mPayTotalCost)).setText(needpay);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The month stored for the WeChat flow is empty for billType "04" and monthday otherwise;
		// commit() writes it synchronously before the prepay task starts.
		case R.id.ll_wechat:
			SharedPreferences sPreferences = this.getSharedPreferences(
					"wechatpay", Context.MODE_PRIVATE);
			Editor ed = sPreferences.edit();
			ed.putString("paystyle", "02");
			ed.putString("payvalue", needpay);
			ed.putString("orderId", orderId);
			ed.putString("month", "04".equals(billType) ? "" : monthday);
			ed.commit();
			WeixinPayTask getPrepayId = new WeixinPayTask();
			getPrepayId.setParams(OrderPaymentsAgainActivity.this, needpay,
					"http://203.0.113.10:8081/NBBT/rest/client/alipay/alipayWxAction.action");
			getPrepayId.execute();
			break;
		// Flips which of the balance and offline selection icons shows as selected; only
		// isBalancePay and the images change.
		case R.id.mPayBalanceLayout:
			if (isBalancePay) {
				isBalancePay = false;
				mPayBalanceImage.setImageResource(R.drawable.icon_unselected);
				mPayOutLineSelect.setImageResource(R.drawable.icon_selected);
			} else {
				isBalancePay = true;
				mPayBalanceImage.setImageResource(R.drawable.icon_selected);
				mPayOutLineSelect.setImageResource(R.drawable.icon_unselected);
			}
			break;
		// Only the bill amount is forwarded to the recharge screen, unlike the deposit screen,
		// which also forwards order details.
		case R.id.mPayChargeImg:
			Intent payIntent = new Intent(this, RechangeActivity.class);
			payIntent.putExtra("value", shouldPay);
			startActivity(payIntent);
			break;
		case R.id.ll_ali:
			rechargeByAliPay(needpay, "示例护理充值", orderId);
			break;
		case R.id.rl_rechagedl:
			// The difference is recomputed here from the two floats. For example, balance 150 and
			// bill 200 send money "-50.0" with orderId and month to the offline screen, while any
			// positive difference shows a toast instead.
			Float value = float_cash_value - float_frontPrice;
			if (value > 0) {
				UIHelper.showMyToast(OrderPaymentsAgainActivity.this,
						"余额充足无需银行汇款！");
			} else {
				Intent i = new Intent(OrderPaymentsAgainActivity.this,
						PayOfflineActivity.class);
				i.putExtra("orderId", orderId);
				i.putExtra("month", "04".equals(billType) ? "" : monthday);
				String money = String.valueOf(value);
				i.putExtra("money", money);
				startActivity(i);
			}

			break;
		// Relies on ispay as computed at the last setBodyView run.
		case R.id.mPayCommitBtn:
			if (ispay) {
				orderpay();
			} else {
				UIHelper.showMyToast(this,"余额不足，请充值！");
			}
			break;
		case R.id.backLayout:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Same refresh as the deposit screen: clears the shared flag, then for a logged-in user
	 * rebuilds the layout and re-parses the extras and balance.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (GlobalBuffer.isUpdatePaycash) {
			GlobalBuffer.isUpdatePaycash = false;
			if(TextUntil.isValidate(GlobalBuffer.userId)){
				setContentView(R.layout.activity_order_payments_again);
				init();
			}
		}
	}

	/**
	 * Same success dialog as the deposit screen; confirming opens the main screen and finishes
	 * this one.
	 */
	private void showCommitSuccessDialog() {
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.alert_dialog_commit);
		window.findViewById(R.id.mSettlementDialogTotalTitleLabel)
				.setVisibility(View.VISIBLE);
		((TextView) window.findViewById(R.id.mSettlementDialogTotalTitleLabel))
				.setText("下单成功");
		((TextView) window.findViewById(R.id.mSettlementDialogTotalLabelText))
				.setText("我们的家护师会在1小时内联系您，请保持手机畅通。");

		window.findViewById(R.id.commit).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent mainIntent = new Intent(
								OrderPaymentsAgainActivity.this,
								NursingClientMainActivity.class);
						mainIntent.putExtra("from", "OrdersPayActivity");
						startActivity(mainIntent);
						finish();
						dlg.dismiss();
					}
				});
	}

	/**
	 * Sends the bill's own billType and monthday unchanged, plus shouldPay as the amount and the
	 * user id and token headers.
	 */
	private void orderpay() {
		final Dialog progressDialog = DialogTool
				.getQueryLoadingDialog(OrderPaymentsAgainActivity.this);
		progressDialog.show();

		StringRequest sr = new StringRequest(Method.GET, "http://203.0.113.10:8081/NBBT/rest/admin"
				+ "/users/payOrder.action?orderId=" + orderId + "&yzf="
				+ shouldPay + "&billType=" + billType + "&month=" + monthday,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						progressDialog.dismiss();
						try {
							JSONObject jo = new JSONObject(response);
							Trace.e("1111111111111111111------" + response);
							// Only a successful response with status "1" sets the refresh flag and
							// shows the success dialog; another status shows the server message,
							// and an unsuccessful response shows nothing.
							if (Res.isSuccess(jo)) {
								if (jo.optString("status").equals("1")) {
									GlobalBuffer.isUpdatePaycash = true;
									showCommitSuccessDialog();
								} else {
									UIHelper.showMyToast(OrderPaymentsAgainActivity.this, jo.optString("message"));
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						progressDialog.dismiss();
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
		// Ten-second timeout with zero retries, so the payment request is never resent
		// automatically.
		sr.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 0, 1.0f));
		GlobalBuffer.getRequestQueue().add(sr);
	}

	/**
	 * Its button opens the recharge screen with pay as the amount to top up.
	 */
	public void lackofvalue(String title, String message, final String pay) {
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.alert_dialog_commit);
		window.findViewById(R.id.mSettlementDialogTotalTitleLabel)
				.setVisibility(View.VISIBLE);
		((TextView) window.findViewById(R.id.mSettlementDialogTotalTitleLabel))
				.setText(title);
		((TextView) window.findViewById(R.id.mSettlementDialogTotalLabelText))
				.setText(message);

		window.findViewById(R.id.commit).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								OrderPaymentsAgainActivity.this,
								RechangeActivity.class);
						intent.putExtra("value", pay);
						startActivity(intent);
					}
				});

	}

	/**
	 * The fifth argument follows the same month rule as the WeChat and offline paths: empty for
	 * billType "04", monthday otherwise.
	 */
	private void rechargeByAliPay(String moneyNum, String payinfo, String orderid) {
		AliPayListener alipayListener = new AliPayListener() {
			@Override
			public void rechargeSuccefull(JSONObject jsonObject) {
				DialogTool.showAlterDialog(
						OrderPaymentsAgainActivity.this, "充值成功了！");
			}

		};

		AliPayTool.getInstance().onItemClick(OrderPaymentsAgainActivity.this,
				moneyNum, payinfo, orderid, "04".equals(billType) ? "" : monthday, alipayListener);
	}
}
