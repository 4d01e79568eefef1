/*
 * Collects feedback text and posts it to the server with Volley, then confirms with a dialog that
 * closes the screen. onCreate builds the views in setBodyView, whose button runs httpPost only
 * when TextUntil.isValidate accepts the text. httpPost shows a loading dialog, sends the user id
 * and token as headers, and routes the reply either to feedback_alert or to a toast. The prepared
 * text is kept in feddback_content, which the response listener also logs.
 */
package com.lanrelio.nursingclient.controller;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity {
	private EditText et_feedback;
	private TextView title;
	private LinearLayout back;
	//反馈内容
	private String feddback_content="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,this,FeedbackActivity.class);
		setContentView(R.layout.activity_feedback);
		setBodyView();
	}

	private void httpPost(){
		final Dialog progressDialog = DialogTool.getQueryLoadingDialog(this);
		progressDialog.show();
		StringRequest sr;
		final String url = "http://203.0.113.10:8081/NBBT/rest/client/user/userComment.action";
		 feddback_content = et_feedback.getText().toString().trim();
		 // Removes every space, inner ones included, after trimming: "a b c " becomes "abc"; tabs
		 // and line breaks inside the text are kept.
		 feddback_content=feddback_content.replace(" ","");
		try {
			// Encoded because the text travels in the query string, so "a&b" becomes "a%26b" and
			// the ampersand cannot start a second parameter.
			feddback_content = URLEncoder.encode(feddback_content, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The POST carries no body; the feedback is its only parameter, appended to the URL.
		sr = new StringRequest(com.android.volley.Request.Method.POST, url+"?feedbackcontent="+feddback_content, new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				progressDialog.dismiss();
				try {
					Trace.e("FeedbackActivity-----------" + s + "   "+ feddback_content);
					JSONObject jo = new JSONObject(s);
					if (Res.isSuccess(jo)) {
						feedback_alert();
					} else {
						// Only the missing-user-id message gets a toast asking the user to log in;
						// any other failure just closes the loading dialog.
						if(jo.optString("message").equals("用户id不可为空！")){
							UIHelper.showMyToast(FeedbackActivity.this, "请先登录");
						}
					}
				} catch (JSONException e) {
					// Reached when the reply is not valid JSON.
					UIHelper.showMyToast(FeedbackActivity.this, "提交失败");
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				progressDialog.dismiss();
				UIHelper.showMyToast(FeedbackActivity.this, "提交失败");
				Trace.e(volleyError.toString());
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> params = new HashMap<>();
				params.put("userId", GlobalBuffer.userId);
				params.put("token", GlobalBuffer.token);
				return params;
			}
		};
		// The first timeout is 10 seconds, with one retry and a multiplier of 1.0, so there are at
		// most two attempts and Volley raises the retry's timeout to 20 seconds.
		sr.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 1, 1.0f));
		GlobalBuffer.getRequestQueue().add(sr);
	}
	/**
	 *初始化視圖
	 */
	private void setBodyView(){
		et_feedback=(EditText) findViewById(R.id.et_feedback);
		title=(TextView) findViewById(R.id.main_head_title);
		title.setText("反馈");
		back = (LinearLayout) findViewById(R.id.backLayout);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		Button btn_feedback=(Button) findViewById(R.id.btn_feedback);
		btn_feedback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The raw text is checked here, before httpPost trims it.
				if(!TextUntil.isValidate(et_feedback.getText().toString())){
					UIHelper.showMyToast(FeedbackActivity.this, "您的反馈内容为空,请填写。");
					return ;
				}else{
					httpPost();
				}
			}
		});
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.feedback, menu);
		return true;
	}
	private void feedback_alert(){
		final AlertDialog alert = new AlertDialog.Builder(FeedbackActivity.this).create();
		alert.show();
	    Window window = alert.getWindow();
		// The layout is set after show() because AlertDialog installs its own content when it is
		// first shown, which would replace a layout set earlier.
		window.setContentView(R.layout.alert_prompt);
		TextView tv_ok=(TextView) window.findViewById(R.id.tv_ok);
		tv_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				alert.dismiss();
				finish();
			}
		});
		
	}
	
}
