/*
 * Pays one monthly bill whose amount arrives as the "yzf" extra. On creation it compares that
 * amount with the cash_value balance from GlobalBuffer.cashInfoString and stores whether the
 * balance covers it in ispay. The commit button pays from the balance through a payOrder GET
 * carrying orderId, yzf, month and billType=01 with auth headers. A status of "1" raises
 * GlobalBuffer refresh flags and shows a success dialog that leads to EvaluationActivity. The
 * other rows forward orderId, month and amount to offline payment, NurserRechangeActivity,
 * AliPayTool or WeixinPayTask. The WeixinPayTask path first saves those values to the "wechatpay"
 * preferences.
 */
package com.lanrelio.nursingclient.controller;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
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

/***订单支付**/
public class MonthOrderActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout back;
	/**
	 * True when the balance covers the bill; computed once in setBodyView and read by the commit
	 * button.
	 */
	private boolean ispay;
	/**
	 * Stays 0.0f when GlobalBuffer.cashInfoString is not valid, so any positive bill makes ispay
	 * false.
	 */
	private float float_cash_value;
	private float float_frontPrice;
	/**
	 * Balance minus bill amount; its sign alone decides ispay.
	 */
	private float value;
	private TextView tv_rechange_value;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, this, MonthOrderActivity.class);
		setContentView(R.layout.activity_month_order);
		this.getIntent().getStringExtra("billInfo");
		setBodyView();
	}

	private void setBodyView() {
		((Button) findViewById(R.id.mOrderPayCommitBtn))
				.setOnClickListener(this);
		((TextView) findViewById(R.id.tv_rechange_value)).setText(getIntent()
				.getStringExtra("yzf"));

		tv_rechange_value = (TextView) findViewById(R.id.tv_rechange_value);
		((TextView) findViewById(R.id.main_head_title)).setText("月账单支付");
		back = (LinearLayout) findViewById(R.id.backLayout);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);

		((RelativeLayout) findViewById(R.id.rl_nurser_rechange))
				.setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.rl_rechagedl))
				.setOnClickListener(this);
		findViewById(R.id.ll_ali).setOnClickListener(this);
		findViewById(R.id.ll_wechat).setOnClickListener(this);
		findViewById(R.id.ll_wechatgroup).setOnClickListener(this);

		// Without cash info the balance label keeps its layout text and the balance counts as
		// zero.
		if (TextUntil.isValidate(GlobalBuffer.cashInfoString)) {
			try {
				JSONObject jo = new JSONObject(GlobalBuffer.cashInfoString);
				((TextView) findViewById(R.id.mPayBalanceLabel1))
						.setText("余额" + jo.optString("cash_value"));
				// optString returns "" for a missing key, and Float.valueOf("") throws
				// NumberFormatException, which the JSONException catch does not handle.
				float_cash_value = Float.valueOf(jo.optString("cash_value"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The "yzf" extra must be a numeric string; it is parsed here and is also passed,
		// unparsed, to every payment path.
		float_frontPrice = Float.valueOf(getIntent().getStringExtra("yzf"));
		// Example: balance 120.5 and yzf 100 give 20.5, so ispay is true and the warning text is
		// hidden; balance 80 gives -20, so ispay is false.
		value = float_cash_value - float_frontPrice;
		Trace.e("ispay11111----------  " + float_cash_value);
		Trace.e("ispay11111----------  " + float_frontPrice);
		Trace.e("ispay11111----------  " + value);

		// A balance exactly equal to the bill (value 0) still counts as payable.
		if (value >= 0) {
			((TextView) findViewById(R.id.malertText))
					.setVisibility(View.GONE);
			ispay = true;
		} else {
			ispay = false;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.rechange, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		Intent i;
		switch (v.getId()) {
		case R.id.backLayout:
			finish();
			break;
		case R.id.mOrderPayCommitBtn:
			// ispay is computed only in onCreate, so a recharge made in another screen does not
			// change it while this activity stays alive.
			if (ispay) {
				orderpay();
			} else {
				UIHelper.showMyToast(this, "余额不足，请充值！");
			}
			break;

		/** 充值 */
		case R.id.rl_rechagedl:
			// Both recharge screens get the same three extras, with the amount renamed from "yzf"
			// to "money".
			i = new Intent(this, PayOfflineActivity.class);
			i.putExtra("orderId", getIntent().getStringExtra("orderId"));
			i.putExtra("month", getIntent().getStringExtra("month"));
			i.putExtra("money", getIntent().getStringExtra("yzf"));
			startActivity(i);
			break;
		case R.id.rl_nurser_rechange:
			 i = new Intent(this, NurserRechangeActivity.class);
				i.putExtra("orderId", getIntent().getStringExtra("orderId"));
				i.putExtra("month", getIntent().getStringExtra("month"));
				i.putExtra("money", getIntent().getStringExtra("yzf"));
				startActivity(i);
			break;
		case R.id.ll_ali:
			// The amount, a fixed description text, the order id and the month go to AliPayTool;
			// only its success callback is handled here.
			rechargeByAliPay(getIntent().getStringExtra("yzf"),
					"青禾家护充值", getIntent().getStringExtra("orderId"),
					getIntent().getStringExtra("month"));
			break;
		case R.id.ll_wechatgroup:

			// This row only shows a toast; no payment is started.
			UIHelper.showMyToast(MonthOrderActivity.this, "对不起，银联充值方式尚未开通！");
			break;
		case R.id.ll_wechat:

			// Order id, paystyle "02", amount and month are written with commit(), which saves
			// synchronously, before the task below is executed.
			SharedPreferences.Editor ed = getSharedPreferences("wechatpay",
					MODE_PRIVATE).edit();
			ed.putString("orderId", getIntent().getStringExtra("orderId"));
			ed.putString("paystyle", "02");
			ed.putString("payvalue", getIntent().getStringExtra("yzf"));
			ed.putString("month", getIntent().getStringExtra("month"));
			ed.commit();
			WeixinPayTask getPrepayId = new WeixinPayTask();
			// The task gets this activity, the amount and its endpoint; all further handling
			// belongs to WeixinPayTask.
			getPrepayId
					.setParams(
							this,
							getIntent().getStringExtra("yzf"),
							"http://203.0.113.10:8081/NBBT/rest/client/alipay/alipayWxAction.action");
			getPrepayId.execute();
			break;
		default:
			break;
		}
	}

	/**
	 * 充值成功提示
	 */
	private void rechange_alert() {
		final AlertDialog alert = new AlertDialog.Builder(this).create();
		// The custom layout is set after show(), because AlertDialog installs its own content when
		// it is first shown and would replace a layout set earlier.
		alert.show();
		Window window = alert.getWindow();
		window.setContentView(R.layout.alert_rechange);
		TextView tv_text = (TextView) window.findViewById(R.id.tv_text);
		TextView tv_title_text = (TextView) window
				.findViewById(R.id.tv_title_text);
		TextView tv_ok = (TextView) window.findViewById(R.id.tv_ok);
		// OK both closes the dialog and finishes this activity.
		tv_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				alert.dismiss();
				finish();
			}
		});
	}

	/**
	 * 充值
	 */
	private void rechargeByAliPay(String amount,
			String body, String orderId, String month) {
		// AliPayTool is used as a singleton; the listener only reacts to success, by showing a
		// confirmation dialog.
		AliPayTool.getInstance().onItemClick(this, amount,
				body, orderId, month,
				new AliPayListener() {

					@Override
					public void rechargeSuccefull(JSONObject jsonObject) {
						DialogTool.showAlterDialog(MonthOrderActivity.this,
								"充值成功了！");
					}
				});
	}

	/**
	 * 订单支付
	 */
	private void orderpay() {
		// The loading dialog is dismissed in both the success and error listeners.
		final Dialog progressDialog = DialogTool
				.getQueryLoadingDialog(MonthOrderActivity.this);
		progressDialog.show();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM",
				Locale.getDefault());
		Date now = new Date();
		sdf.format(now);
		// The month sent is the "month" extra; billType is fixed at 01 for this screen.
		StringRequest sr = new StringRequest(Method.GET,
				"http://203.0.113.10:8081/NBBT/rest/admin/users/payOrder.action?orderId="
						+ getIntent().getStringExtra("orderId")
						+ "&yzf="
						+ getIntent().getStringExtra("yzf")
						+ "&billType=01&month="+getIntent().getStringExtra("month"),
                new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						progressDialog.dismiss();
						Trace.e("pay=------------------------------" + response);
						try {
							JSONObject jo = new JSONObject(response);
							// Payment counts as done only when Res.isSuccess passes and status is
							// "1"; if isSuccess fails nothing is shown, and any other status shows
							// the server message as a toast.
							if (Res.isSuccess(jo)) {
								if (jo.optString("status").equals("1")) {
									// Raises the four GlobalBuffer update flags (paycash, cash,
									// bills, mine) before showing the success dialog.
									GlobalBuffer.isUpdatePaycash = true;
									GlobalBuffer.isUpdateCash = true;
									GlobalBuffer.isUpdateBills = true;
									GlobalBuffer.isUpdateMine = true;
									showCommitSuccessDialog();
								} else {
									UIHelper.showMyToast(
											MonthOrderActivity.this,
											jo.optString("message"));
								}

							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Errors close the dialog and are only logged; the user sees no message.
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
		// Zero retries: one attempt with a 10000 ms timeout, so Volley never resends a payment by
		// itself.
		sr.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f));
		GlobalBuffer.getRequestQueue().add(sr);
	}

	/**
	 * 支付成功对话框提醒
	 */
	private void showCommitSuccessDialog() {
		// As in rechange_alert, show() comes before setContentView so the custom layout is not
		// replaced.
		final AlertDialog dlg = new AlertDialog.Builder(MonthOrderActivity.this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.alert_dialog_commit);
		window.findViewById(R.id.mSettlementDialogTotalTitleLabel).setVisibility(View.VISIBLE);
		
		((TextView)window.findViewById(R.id.mSettlementDialogTotalTitleLabel)).setText("支付成功");
		((TextView) window.findViewById(R.id.mSettlementDialogTotalLabelText)).setVisibility(View.GONE);

		// The order id is passed on under the lowercase key "orderid" with the month; this
		// activity finishes and the dialog is dismissed after EvaluationActivity starts.
		window.findViewById(R.id.commit).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mainIntent = new Intent(MonthOrderActivity.this, EvaluationActivity.class);
				mainIntent.putExtra("orderid", MonthOrderActivity.this.getIntent().getStringExtra("orderId"));
				mainIntent.putExtra("month", MonthOrderActivity.this.getIntent().getStringExtra("month"));
                MonthOrderActivity.this.startActivity(mainIntent);
                MonthOrderActivity.this.finish();
                dlg.dismiss();
			}
		});

   }
}
