/*
 * Shows a phone number passed in by the caller, requests an SMS confirmation code for it, and then
 * submits a new password together with that code. The get-code button sends a GET to the confirm
 * endpoint and starts a 60-second countdown on that button. The confirm button first checks that
 * the new and confirm fields match, then POSTs the code, the MD5 of the new password and the
 * phone, with userId and token headers. Both requests go through the shared GlobalBuffer request
 * queue. Each shows a loading dialog that is dismissed in both the success and error listeners.
 */
package com.lanrelio.nursingclient.controller;

import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lanrelio.nursingclient.BaseActivity;
import com.lanrelio.nursingclient.R;
import com.lanrelio.nursingclient.util.DialogTool;
import com.lanrelio.nursingclient.util.MD5;
import com.lanrelio.nursingclient.util.Res;
import com.lanrelio.nursingclient.util.TextUntil;
import com.lanrelio.nursingclient.util.TimeCountUtil;
import com.lanrelio.nursingclient.util.Trace;
import com.lanrelio.nursingclient.util.UIHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*修改密码*/
public class ModifyPasswordActivity extends BaseActivity implements View.OnClickListener {

	private TextView title;

	private TextView tv_title_address;
	private TextView comfirm;
	private TextView tv_identifiedcode;
	private EditText et_verfication;
	private EditText et_oldpassword;
	private EditText et_newpassword;
	private EditText et_comfirmpassword;
	/**
	 * Screen density from DisplayMetrics, filled by getdpi at the start of setBodyView.
	 */
	private float density;
	private Button btn_getcode;
	private String url;
	private int dpi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, this, ModifyPasswordActivity.class);
		setContentView(R.layout.activity_modify_password);
		setBodyView();
	}

	private void setBodyView() {
		getdpi();
		tv_identifiedcode = (TextView) findViewById(R.id.tv_identifiedcode);
		et_verfication = (EditText) findViewById(R.id.et_verfication);
		et_oldpassword = (EditText) findViewById(R.id.et_oldpassword);
		et_newpassword = (EditText) findViewById(R.id.et_newpassword);
		et_comfirmpassword = (EditText) findViewById(R.id.et_comfirmpassword);
		// The phone extra is copied only when TextUntil.isValidate accepts it; otherwise the text
		// view keeps its layout text, and confirmPhoneByVolley rejects any text that is not 11
		// characters long.
		if (TextUntil.isValidate(getIntent().getStringExtra("phone"))) {
			tv_identifiedcode.setText(getIntent().getStringExtra("phone"));
		}

		comfirm = (TextView) findViewById(R.id.tv_ok);
		comfirm.setOnClickListener(this);
		title = (TextView) findViewById(R.id.main_head_title);
		title.setText("修改密码");
		// btnBack is not declared in this class, so it is inherited from BaseActivity; the back
		// layout is made visible here and routed to onClick, which finishes the activity.
		btnBack = (LinearLayout) findViewById(R.id.backLayout);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);

		btn_getcode = (Button) findViewById(R.id.btn_getcode);
		btn_getcode.setOnClickListener(this);

	}

	/**
	 * 获取屏幕密度
	 */
	private void getdpi() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		density = metric.density;
	}

	/**
	 * 修改密码
	 */
	private void modifyPersonalinfo() {
		// The dialog is shown before the request is queued, and each listener below dismisses it,
		// so every outcome closes it.
		final Dialog progressDialog = DialogTool
				.getQueryLoadingDialog(ModifyPasswordActivity.this);
		progressDialog.show();
		// Values are concatenated into the query string exactly as they appear on screen; only the
		// new password is transformed, by MD5.MD5 of the new-password field.
		StringRequest sr = new StringRequest(Method.POST,
				"http://203.0.113.10:8081/NBBT/rest/client/user/updateCustomer.action?confirmCode="
						+ et_verfication.getText().toString() 
						+ "&password=" + MD5.MD5(et_newpassword.getText().toString())
                        + "&phone=" + tv_identifiedcode.getText().toString(),
                new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						progressDialog.dismiss();
						try {
							JSONObject jo = new JSONObject(response);
							// Res.isSuccess decides the branch: success shows the server message
							// in an alert dialog, anything else shows the same message key as a
							// toast.
							if (Res.isSuccess(jo)) {
								DialogTool.showAlterDialog(
										ModifyPasswordActivity.this,
										jo.optString("message"));

							} else {
								UIHelper.showMyToast(
										ModifyPasswordActivity.this,
										jo.optString("message"));
							}
						} catch (JSONException e) {
							// A body that is not valid JSON gets a generic failure toast rather
							// than the server message.
							UIHelper.showMyToast(ModifyPasswordActivity.this,
									"修改失败");
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						progressDialog.dismiss();
						UIHelper.showMyToast(ModifyPasswordActivity.this,
								"修改失败");
						Trace.e(error.toString());
					}
				}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				// userId and token are read from GlobalBuffer when Volley builds the request, not
				// when it is created.
				params.put("userId", GlobalBuffer.userId);
				params.put("token", GlobalBuffer.token);
				return params;
			}
		};
		// A 10000 ms initial timeout, one retry and a backoff multiplier of 1.0; Volley grows the
		// timeout by timeout × multiplier, so the retry waits 10000 + 10000 × 1.0 = 20000 ms.
		sr.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
		GlobalBuffer.getRequestQueue().add(sr);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.mine_modify_info, menu);
		return true;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.tv_ok:

			String truePassword = et_comfirmpassword.getText().toString();
			String newPassword = et_newpassword.getText().toString();
			// Only equality is checked. Two empty fields are equal, so an empty new password still
			// reaches modifyPersonalinfo.
			if (!truePassword.equals(newPassword)) {
				UIHelper.showMyToast(ModifyPasswordActivity.this, "请确认新密码与确认密码是否一致");
			} else {
				modifyPersonalinfo();
			}
			break;
		case R.id.btn_getcode:
			confirmPhoneByVolley(tv_identifiedcode.getText().toString());
			break;
		case R.id.backLayout:
			finish();
			break;
		default:
			break;
		}
	}

	private void confirmPhoneByVolley(String phoneString) {
		// The TextView's own length is tested, not the parameter, although both hold the same
		// text; anything other than exactly 11 characters stops here before any dialog or
		// countdown starts.
		if (tv_identifiedcode.length() != 11) {
			UIHelper.showMyToast(this, "请输入您的手机号码");
			return;
		}
		final Dialog progressDialog = DialogTool
				.getQueryLoadingDialog(ModifyPasswordActivity.this);
		progressDialog.show();
		// The countdown is given 60000 ms in 1000 ms steps and the get-code button. It starts
		// before the server answers, so it runs even when the request fails.
		TimeCountUtil timeCountUtil = new TimeCountUtil(
				ModifyPasswordActivity.this, 60000L, 1000L, btn_getcode);
		timeCountUtil.start();
		StringRequest sr = new StringRequest(Method.GET,
				"http://203.0.113.10:8081/NBBT/rest/client/user/updatePhoneConfirm.action?sj="+phoneString,
                new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						progressDialog.dismiss();
						try {
							Trace.e("confirmPhoneByVolley---------    "
									+ response);
							JSONObject jo = new JSONObject(response);
							if (Res.isSuccess(jo)) {
								UIHelper.showMyToast(
										ModifyPasswordActivity.this, "验证短信已发送!");
							} else {
								UIHelper.showMyToast(
										ModifyPasswordActivity.this,
										jo.optString("message"));
							}
						} catch (JSONException e) {
							// A malformed body is only logged; the user sees no message.
							Trace.e(e.toString());
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Network errors only close the dialog, with no toast.
						progressDialog.dismiss();
					}
				}) {
		};
		sr.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
		GlobalBuffer.getRequestQueue().add(sr);
	}
}
