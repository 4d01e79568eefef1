/*
 * Shows the user's invitation code and recommendation text, and shares the text through the system
 * chooser. A logged-in user triggers one authenticated GET at once. Otherwise the login screen
 * opens first, and the fetch runs only if login returns result 1; any other result closes this
 * screen. Sharing is refused with a toast until some text has been fetched.
 */
package com.lanrelio.nursingclient.controller;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lanrelio.nursingclient.BaseActivity;
import com.lanrelio.nursingclient.R;
import com.lanrelio.nursingclient.util.DialogTool;
import com.lanrelio.nursingclient.util.Res;
import com.lanrelio.nursingclient.util.TextUntil;
import com.lanrelio.nursingclient.util.Trace;
import com.lanrelio.nursingclient.util.UIHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐有奖：显示用户的邀请码和推荐语，分享给好友。
 */
public class ShareActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_share_code, tv_share_content;
	private Button btn_share;
	/**
	 * Starts empty and is filled only by a successful fetch; the share button checks it, so an
	 * empty or failed fetch blocks sharing.
	 */
	private String content = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, this, ShareActivity.class);
		setContentView(R.layout.activity_share);
		tvTitle = (TextView) findViewById(R.id.main_head_title);
		tvTitle.setText("推荐有奖");
		btnBack = (LinearLayout) findViewById(R.id.backLayout);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		tv_share_code = (TextView) findViewById(R.id.tv_share_code);
		tv_share_content = (TextView) findViewById(R.id.tv_share_content);
		btn_share = (Button) findViewById(R.id.btn_share);
		btn_share.setOnClickListener(this);
		// 未登录先登录，登录成功（结果1）后再取邀请码
		if (TextUntil.isValidate(GlobalBuffer.userId)) {
			httpGet();
		} else {
			startActivityForResult(new Intent(this, LoginActivity.class), 1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than 1, such as backing out of login, closes this screen instead of
		// fetching.
		if (requestCode == 1) {
			if (resultCode == 1)
				httpGet();
			else
				finish();
		}
	}

	private void httpGet() {
		final Dialog progressDialog = DialogTool.getQueryLoadingDialog(this);
		progressDialog.show();
		StringRequest sr = new StringRequest(Request.Method.GET,
				"http://203.0.113.10:8081/NBBT/rest/client/user/shareInfo.action",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						progressDialog.dismiss();
						try {
							Trace.e("ShareActivity---------    " + response);
							JSONObject jo = new JSONObject(response);
							if (Res.isSuccess(jo)) {
								JSONObject share = jo.getJSONObject("response");
								// optString gives an empty string when the field is absent, which
								// keeps sharing blocked.
								content = share.optString("content");
								tv_share_code.setText(share.optString("code"));
								tv_share_content.setText(content);
							} else {
								UIHelper.showMyToast(ShareActivity.this, jo.optString("message"));
							}
						} catch (JSONException e) {
							// Reached when "response" is missing or not an object.
							UIHelper.showMyToast(ShareActivity.this, "信息解析错误");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						progressDialog.dismiss();
						UIHelper.showMyToast(ShareActivity.this, "网络连接错误");
						Trace.e(error.toString());
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// Read from GlobalBuffer when the request is sent, so a fetch after login carries
				// the new id and token.
				Map<String, String> params = new HashMap<String, String>();
				params.put("userId", GlobalBuffer.userId);
				params.put("token", GlobalBuffer.token);
				return params;
			}
		};
		// A 10-second timeout with one retry, whose timeout grows to 20 seconds with multiplier
		// 1.0.
		sr.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
		GlobalBuffer.getRequestQueue().add(sr);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backLayout:
			finish();
			break;
		case R.id.btn_share:
			if (!TextUntil.isValidate(content)) {
				UIHelper.showMyToast(this, "暂无邀请信息");
				break;
			}
			// Shares the fetched content field, not the text read back from the view, though both
			// were set from the same value.
			Intent send = new Intent(Intent.ACTION_SEND);
			send.setType("text/plain");
			send.putExtra(Intent.EXTRA_TEXT, content);
			startActivity(Intent.createChooser(send, "分享给好友"));
			break;
		}
	}
}
