package com.lanrelio.nursingclient.alipay;

import android.app.Activity;

// PLACEHOLDER: replaced by the real payment tool in its issue
public class AliPayTool {
	public static AliPayTool getInstance() {
		return new AliPayTool();
	}
	public void onItemClick(Activity activity, String amount, String subject, String orderId, String month, AliPayListener listener) {
	}
}
