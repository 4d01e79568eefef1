/*
 * Shows the user's stored real-name record. On creation it sends one authenticated Volley GET
 * through the shared request queue under a loading dialog. It then fills name, ID number, bank
 * card and bank name, and loads up to two ID photos into the front and back image views. A refusal
 * shows the server's message, and network or parse errors show a generic failure toast.
 */
package com.lanrelio.nursingclient.controller;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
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
import com.lanrelio.nursingclient.util.Trace;
import com.lanrelio.nursingclient.util.UIHelper;
import com.lanrelio.nursingclient.util.image.LoadImageB;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已实名认证：显示服务器保存的实名信息
 */
public class AlreadyNameActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Filled once from the response; they stay empty when the request fails.
	 */
	private TextView tv_name, tv_idcard, tv_bankcard, tv_bankname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, this, AlreadyNameActivity.class);
		setContentView(R.layout.activity_already_name);
		((TextView) findViewById(R.id.main_head_title)).setText("实名认证");
		btnBack = (LinearLayout) findViewById(R.id.backLayout);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_idcard = (TextView) findViewById(R.id.tv_idcard);
		tv_bankcard = (TextView) findViewById(R.id.tv_bankcard);
		tv_bankname = (TextView) findViewById(R.id.tv_bankname);
		httpGet();
	}

	private void httpGet() {
		// Each listener dismisses it first, whether the request succeeded or failed.
		final Dialog progressDialog = DialogTool.getQueryLoadingDialog(this);
		progressDialog.show();
		StringRequest sr = new StringRequest(Request.Method.GET,
				"http://203.0.113.10:8081/NBBT/rest/client/user/realNameInfo.action",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						progressDialog.dismiss();
						try {
							Trace.e("realNameInfo---------    " + response);
							JSONObject jo = new JSONObject(response);
							if (Res.isSuccess(jo)) {
								JSONObject info = jo.getJSONObject("response");
								tv_name.setText(info.optString("name"));
								tv_idcard.setText(info.optString("sfzh"));
								tv_bankcard.setText(info.optString("yhkh"));
								tv_bankname.setText(info.optString("bankname"));
								// 身份证正面、背面照片
								JSONArray pics = info.optJSONArray("fileInfo");
								int[] views = { R.id.iv_front, R.id.iv_back };
								// Stops at the shorter of the photo array and the two view ids. A
								// missing fileInfo leaves both image views untouched, a single
								// photo fills only the front, and a third or later photo is
								// ignored.
								for (int i = 0; pics != null && i < pics.length() && i < views.length; i++) {
									LoadImageB.getInstance().setCardOrCouponListImage(AlreadyNameActivity.this,
											pics.getJSONObject(i).optString("fileAdress"),
											(ImageView) findViewById(views[i]), R.drawable.icon_addpic_unfocused);
								}
							} else {
								UIHelper.showMyToast(AlreadyNameActivity.this, jo.optString("message"));
							}
						} catch (JSONException e) {
							// Reached when "response" is absent or not an object, before any view
							// is set, and also midway through the photo loop, after the text views
							// are already filled.
							UIHelper.showMyToast(AlreadyNameActivity.this, "获取失败");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						progressDialog.dismiss();
						UIHelper.showMyToast(AlreadyNameActivity.this, "获取失败");
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// The user id and token go as HTTP headers, not query parameters, and are read
				// from GlobalBuffer when Volley sends the request.
				Map<String, String> params = new HashMap<String, String>();
				params.put("userId", GlobalBuffer.userId);
				params.put("token", GlobalBuffer.token);
				return params;
			}
		};
		// A 10-second timeout with one retry; with multiplier 1.0 the retry's timeout grows to 20
		// seconds (10000 + 10000 × 1.0).
		sr.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
		GlobalBuffer.getRequestQueue().add(sr);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.backLayout) {
			finish();
		}
	}
}
