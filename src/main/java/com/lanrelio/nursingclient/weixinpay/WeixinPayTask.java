package com.lanrelio.nursingclient.weixinpay;

import android.app.Activity;
import android.os.AsyncTask;

// PLACEHOLDER: replaced by the real payment task in its issue
public class WeixinPayTask extends AsyncTask<Void, Void, String> {
	public void setParams(Activity activity, String amount, String url) {
	}
	@Override
	protected String doInBackground(Void... params) {
		return null;
	}
}
