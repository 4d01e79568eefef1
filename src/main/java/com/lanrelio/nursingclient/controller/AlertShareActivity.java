package com.lanrelio.nursingclient.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lanrelio.nursingclient.BaseActivity;
import com.lanrelio.nursingclient.R;
import com.lanrelio.nursingclient.util.Res;
import com.lanrelio.nursingclient.util.UIHelper;

import java.util.HashMap;
import java.util.Map;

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
			httpPost();
			break;
		case R.id.tv_share_cancel:
			finish();
			break;
		}
	}

	private void httpPost() {
		String url = "http://203.0.113.10:8081/NBBT/rest/client/orders/shareOrder.action?orderId="
				+ getIntent().getStringExtra("orderid");
		StringRequest sr = new StringRequest(com.android.volley.Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				try {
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
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				UIHelper.showMyToast(AlertShareActivity.this, "分享失败");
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
		sr.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 1, 1.0f));
		GlobalBuffer.getRequestQueue().add(sr);
	}
}
