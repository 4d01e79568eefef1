/*
 * Builds an Alipay order string and runs the blocking PayTask.pay on a worker thread. It then
 * switches back to the UI thread to read the result status, and either notifies the listener or
 * shows a cancel or failure toast.
 */
package com.lanrelio.nursingclient.alipay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.lanrelio.nursingclient.util.Trace;
import com.lanrelio.nursingclient.util.UIHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付宝支付：组成订单信息交给支付宝，支付成功（resultStatus 9000）时通知 AliPayListener。
 * orderId 与 month 为空时是充值。
 */
public class AliPayTool {
	private static AliPayTool instance;

	public static AliPayTool getInstance() {
		if (instance == null)
			instance = new AliPayTool();
		return instance;
	}

	public void onItemClick(final Activity activity, String amount, String subject, String orderId, String month,
			final AliPayListener listener) {
		// out_trade_no joins orderId, month and the current milliseconds with underscores, so
		// repeated payments for the same order and month get distinct numbers; subject also serves
		// as body.
		final String orderInfo = "out_trade_no=\"" + orderId + "_" + month + "_" + System.currentTimeMillis()
				+ "\"&subject=\"" + subject + "\"&body=\"" + subject + "\"&total_fee=\"" + amount + "\"";
		new Thread() {
			@Override
			public void run() {
				final String result = new PayTask(activity).pay(orderInfo, true);
				Trace.e("alipay-------   " + result);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Keeps only the digits between braces after resultStatus=, so a result
						// containing resultStatus={9000} gives 9000. When the pattern is absent
						// the string stays whole and falls through to the failure toast; 6001 is
						// shown as cancelled.
						String status = result.replaceAll(".*resultStatus=\\{(\\d*)\\}.*", "$1");
						if ("9000".equals(status)) {
							try {
								listener.rechargeSuccefull(new JSONObject().put("result", result));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else if ("6001".equals(status)) {
							UIHelper.showMyToast(activity, "支付已取消");
						} else {
							UIHelper.showMyToast(activity, "支付失败");
						}
					}
				});
			}
		}.start();
	}
}
