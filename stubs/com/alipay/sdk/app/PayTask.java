package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's pay call (com.alipay.sdk.app.PayTask). Billing: no payment is
 * ever made here; every order is answered unpaid (resultStatus 4000, 订单支付失败).
 */
public class PayTask {
	public PayTask(Activity activity) {
	}

	/** Blocks like the SDK's call, so it runs off the main thread. */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		return "resultStatus={4000};memo={订单支付失败};result={}";
	}
}
