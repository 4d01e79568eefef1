/*
 * Confirms a share: OK opens the system chooser with the text of the content view and at once
 * posts the intent's orderid to the server's share-order action. On success it raises the
 * order-history reload flag, returns RESULT_OK and closes; otherwise it shows the server's message
 * or a failure toast. Cancel just closes.
 */
package com.lanrelio.nursingclient.controller;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanrelio.nursingclient.BaseActivity;
import com.lanrelio.nursingclient.R;
import com.lanrelio.nursingclient.util.HttpGetPost;
import com.lanrelio.nursingclient.util.Res;
import com.lanrelio.nursingclient.util.UIHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享订单：用系统的分享把推荐语发出去，并告诉服务器该订单（orderid）已分享。
 */
public class AlertShareActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, this, AlertShareActivity.class);
		setContentView(R.layout.activity_alert_share);
		findViewById(R.id.tv_share_ok).setOnClickListener(this);
		findViewById(R.id.tv_share_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_share_ok:
			Intent send = new Intent(Intent.ACTION_SEND);
			send.setType("text/plain");
			send.putExtra(Intent.EXTRA_TEXT, ((TextView) findViewById(R.id.tv_share_content)).getText().toString());
			startActivity(Intent.createChooser(send, "分享到"));
			// The server is told as soon as the chooser opens; whether the user finishes sharing
			// in the chooser is not awaited.
			httpPost();
			break;
		case R.id.tv_share_cancel:
			finish();
			break;
		}
	}

	private void httpPost() {
		new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... input) {
				return new HttpGetPost(mImplContext).http_post(
						"http://203.0.113.10:8081/NBBT/rest/client/orders/shareOrder.action?orderId="
								+ getIntent().getStringExtra("orderid"), null);
			}

			@Override
			protected void onPostExecute(String s) {
				try {
					// A reply that is not a JSON object throws JSONException here and ends in the
					// failure toast.
					JSONObject jo = new JSONObject(s);
					if (Res.isSuccess(jo)) {
						UIHelper.showMyToast(AlertShareActivity.this, "分享成功");
						GlobalBuffer.isUpdateOrderHistory = true;
						setResult(RESULT_OK);
						finish();
					} else {
						UIHelper.showMyToast(AlertShareActivity.this, jo.optString("message"));
					}
				} catch (JSONException e) {
					UIHelper.showMyToast(AlertShareActivity.this, "分享失败");
				}
			}
		}.execute();
	}
}
