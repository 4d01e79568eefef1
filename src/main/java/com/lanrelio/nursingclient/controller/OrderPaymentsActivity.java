/*
 * Shows the deposit payment screen. The deposit amount comes from the "frontPrice" intent extra
 * and is compared with the account balance cached as JSON in GlobalBuffer.cashInfoString. The user
 * can pay by balance, WeChat, Alipay or offline bank transfer, or jump to recharging. setBodyView
 * computes the difference once into value and ispay, and the click handler later reads those to
 * decide whether balance payment or bank transfer is offered. A successful balance payment sets
 * the shared GlobalBuffer.isUpdatePaycash flag, which onResume checks, clears and answers by
 * rebuilding the layout so the balance is recomputed.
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderPaymentsActivity extends BaseActivity implements OnClickListener {

	private ImageView mPayChargeImg, mPayBalanceImage, mPayOutLineSelect,
			mPayCouponSelect;
	private RelativeLayout rl_rechagedl;
	private boolean isCoupon = true;
	private boolean isBalancePay;
	private String needpay;
	private float float_cash_value;
	private float float_frontPrice;
	/**
	 * Balance minus deposit, set in setBodyView; a negative value means the balance falls short,
	 * e.g. balance 150 and deposit 200 give -50.
	 */
	private float value;
	/**
	 * True when value is zero or more; the commit button pays from balance only while this is set.
	 */
	private boolean ispay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, this, OrderPaymentsActivity.class);
		setContentView(R.layout.activity_order_payments);
		init();
	}

	/**
	 * onResume runs right after onCreate, so the flag is cleared here for a logged-in user;
	 * otherwise a flag left from an earlier payment would trigger an immediate second rebuild.
	 */
	private void init() {
		if (TextUntil.isValidate(GlobalBuffer.userId)) {
			GlobalBuffer.isUpdatePaycash = false;
		}
		setBodyView();
	}

	private void setBodyView() {
		btnBack = (LinearLayout) findViewById(R.id.backLayout);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.main_head_title);
		tvTitle.setText("定金支付");
		//线下充值
		rl_rechagedl= (RelativeLayout) findViewById(R.id.rl_rechagedl);
		rl_rechagedl.setOnClickListener(this);
		mPayBalanceImage = (ImageView) findViewById(R.id.mPayBalanceImage);
		mPayOutLineSelect = (ImageView) findViewById(R.id.mPayOutLineSelect);

		findViewById(R.id.mPayBalanceLayout).setOnClickListener(this);
		findViewById(R.id.mPayCommitBtn).setOnClickListener(this);
		findViewById(R.id.mPayChargeImg).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.ll_ali)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.ll_wechat)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.ll_bank)).setOnClickListener(this);

		// The frontPrice extra must be a numeric string, since Float.valueOf throws on null or
		// malformed text; the same raw string is kept in needpay for display and for every payment
		// request.
		float_frontPrice = Float.valueOf(getIntent().getStringExtra(
				"frontPrice"));
		needpay = getIntent().getStringExtra("frontPrice");
		// Without cached balance JSON, float_cash_value keeps its previous value (zero on first
		// creation), so the whole deposit counts as shortfall.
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
		 // Example: balance 300 and deposit 200 give value 100, which hides the low-balance alert
		 // and sets ispay; balance 150 gives -50, leaving the alert visible and ispay false.
		 value = float_cash_value - float_frontPrice;
		if (value >= 0) {
			((TextView) findViewById(R.id.malertText))
					.setVisibility(View.GONE);
			ispay = true;
		}else {
			ispay = false;
		}
		((TextView) findViewById(R.id.mPayTotalCost)).setText(needpay);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Order id, pay style "02" and amount are written synchronously with commit() before the
		// prepay task starts. The month key is removed because the bill payment screen writes it
		// into the same wechatpay preferences, and a deposit payment must not carry that stale
		// month.
		case R.id.ll_wechat:
			SharedPreferences sPreferences = this.getSharedPreferences(
					"wechatpay", Context.MODE_PRIVATE);
			Editor ed = sPreferences.edit();
			ed.putString("orderId", getIntent().getStringExtra("orderid"));
			ed.putString("paystyle", "02");
			ed.putString("payvalue", needpay);
			ed.remove("month");
			ed.commit();
			WeixinPayTask getPrepayId = new WeixinPayTask();
			getPrepayId.setParams(OrderPaymentsActivity.this, needpay,
					"http://203.0.113.10:8081/NBBT/rest/client/alipay/alipayWxAction.action");
			getPrepayId.execute();
			break;
		// Flips which of the two selection icons, balance or offline, shows as selected; only
		// isBalancePay and the two images change.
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
		// Forwards the deposit amount and the order details this screen received to the recharge
		// screen.
		case R.id.mPayChargeImg:

			Intent payIntent = new Intent(this, RechangeActivity.class);
			payIntent.putExtra("value", getIntent()
					.getStringExtra("frontPrice"));
			payIntent
					.putExtra("oldId", getIntent().getStringExtra("oldId"));
			payIntent.putExtra("orderTypeId",
					getIntent().getStringExtra("orderTypeId"));
			payIntent
					.putExtra("nurseId", getIntent().getStringExtra("nurseId"));
			payIntent.putExtra("area", getIntent().getStringExtra("area"));
			payIntent
					.putExtra("address", getIntent().getStringExtra("address"));
			payIntent.putExtra("startDate",
					getIntent().getStringExtra("startDate"));
			payIntent.putExtra("endDate", getIntent().getStringExtra("endDate"));
			payIntent.putExtra("phone", getIntent().getStringExtra("phone"));
			startActivity(payIntent);
			break;
		// Alipay gets the deposit amount and order id, with an empty fifth argument where the bill
		// payment screen passes a month.
		case R.id.ll_ali:
			rechargeByAliPay(needpay, "示例护理充值",
					getIntent().getStringExtra("orderid"));
			break;
		// Bank transfer is refused only when the balance strictly exceeds the deposit; otherwise
		// the difference is passed as text, e.g. value -50 becomes "-50.0".
		case R.id.rl_rechagedl:
			if(value>0){
				UIHelper.showMyToast(OrderPaymentsActivity.this, "余额充足无需银行汇款！");
			}else{
				Intent i = new Intent(OrderPaymentsActivity.this, WillPayActivity.class);
				String money=String.valueOf(value);
				i.putExtra("money", money);
				startActivity(i);
			}
			
			break;
		// Relies on ispay from the last setBodyView run rather than rechecking the balance at
		// click time.
		case R.id.mPayCommitBtn:
			if (ispay) {
				orderpay(getIntent().getStringExtra("orderid"));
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
	 * When a payment set the shared flag, the flag is cleared first so the rebuild happens once.
	 * The layout is then recreated and init re-run, recomputing the balance label and shortfall
	 * from GlobalBuffer.cashInfoString.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (GlobalBuffer.isUpdatePaycash) {
			GlobalBuffer.isUpdatePaycash = false;
			if(TextUntil.isValidate(GlobalBuffer.userId)){
				setContentView(R.layout.activity_order_payments);
				init();
			}
		}
	}

	/**
	 * The dialog is shown before its window content is replaced, since the custom layout is
	 * installed on the dialog's window after show(). Confirming opens the main screen tagged with
	 * a from extra and finishes this one.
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
								OrderPaymentsActivity.this,
								NursingClientMainActivity.class);
						mainIntent.putExtra("from", "OrdersPayActivity");
						startActivity(mainIntent);
						finish();
						dlg.dismiss();
					}
				});
	}

	/**
	 * Submits the deposit as a GET carrying orderId, the needpay amount, a fixed billType 04 and
	 * the current month formatted as yyyy-MM in the default locale; user id and token travel as
	 * headers.
	 */
	private void orderpay(String morderid) {
		final Dialog progressDialog = DialogTool
				.getQueryLoadingDialog(OrderPaymentsActivity.this);
		progressDialog.show();

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM",Locale.getDefault());
		Date date = new Date();
		String month = format.format(date);
		
		StringRequest sr = new StringRequest(Method.GET, "http://203.0.113.10:8081/NBBT/rest/admin"
				+ "/users/payOrder.action?orderId=" + morderid + "&yzf="
				+ needpay + "&billType=04&month="+month,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						progressDialog.dismiss();
						Trace.e("pay=------------------------------"+response);
						try {
							JSONObject jo = new JSONObject(response);
							// Only a successful response whose status is "1" counts as paid and
							// triggers the refresh flag; another status shows the server message,
							// and an unsuccessful response shows nothing.
							if (Res.isSuccess(jo)) {
								if (jo.optString("status").equals("1")) {
									GlobalBuffer.isUpdatePaycash = true;
									showCommitSuccessDialog();
								} else {
									UIHelper.showMyToast(OrderPaymentsActivity.this, jo.optString("message"));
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
		// Ten-second timeout with zero retries, so a slow payment call is never sent a second
		// time.
		sr.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 0, 1.0f));
		GlobalBuffer.getRequestQueue().add(sr);
	}

	/**
	 * Shows a title and message in the commit layout; its button only dismisses the dialog.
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
						dlg.dismiss();
					}
				});

	}

	/**
	 * Starts the Alipay flow for the given amount and order id; the listener only shows a success
	 * dialog and does not touch the balance fields.
	 */
	private void rechargeByAliPay(String moneyNum, String payinfo, String orderid) {
		AliPayListener alipayListener = new AliPayListener() {
			@Override
			public void rechargeSuccefull(JSONObject jsonObject) {
				DialogTool.showAlterDialog(OrderPaymentsActivity.this,
						"充值成功了！");
			}

		};
		AliPayTool.getInstance().onItemClick(OrderPaymentsActivity.this, moneyNum,
				payinfo, orderid, "", alipayListener);
	}
}
