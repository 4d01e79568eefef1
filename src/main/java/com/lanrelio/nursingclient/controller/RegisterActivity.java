/*
 * Registration screen that checks a login name, requests phone confirmation and submits the
 * account. Each of these three steps is a Volley GET queued on the shared GlobalBuffer queue
 * behind a loading dialog. onClick routes the buttons. registerByVolley builds the query from the
 * inputs, hashing the password with MD5, and appends the elder's details from buildAddOlderURL
 * when the screen was opened from an order without an elder id. initJsonResponse hands the login
 * name back to the caller on success. addOlderByVolley posts the elder's details with the user's
 * id and token as headers, and on success opens the order payment screen with the order extras
 * plus the new elder id.
 */
package com.lanrelio.nursingclient.controller;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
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
import com.lanrelio.nursingclient.util.MD5;
import com.lanrelio.nursingclient.util.Res;
import com.lanrelio.nursingclient.util.StringUtils;
import com.lanrelio.nursingclient.util.TextUntil;
import com.lanrelio.nursingclient.util.Trace;
import com.lanrelio.nursingclient.util.UIHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener  {

	private EditText mRegisterNumInput;
	private EditText mRegisterPasswordInput;
	private EditText mRegisterPasswordConfirmInput;
	private EditText mRegisterPhoneInput;
	private EditText mRegisterPhoneConfirmInput;
	
	/**
	 * Elder id read from the add-elder response and forwarded to the payment screen.
	 */
	private String oldIdString;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,this,RegisterActivity.class);
		setContentView(R.layout.register);
		init();
	}


	private void init(){
		setBodyView();
	}
	
	private void setBodyView() {
		mRegisterNumInput = (EditText) findViewById(R.id.mRegisterNumInput);
		mRegisterPasswordInput = (EditText) findViewById(R.id.mRegisterPasswordInput);
		mRegisterPasswordConfirmInput = (EditText) findViewById(R.id.mRegisterPasswordConfirmInput);
		mRegisterPhoneInput = (EditText) findViewById(R.id.mRegisterPhoneInput);
		mRegisterPhoneConfirmInput = (EditText) findViewById(R.id.mRegisterPhoneConfirmInput);
		
		// The commit button and the two underlined links all route to onClick.
		findViewById(R.id.mRegisterCommitBtn).setOnClickListener(this);
		findViewById(R.id.mRegisterConfirm).setOnClickListener(this);
		findViewById(R.id.mRegisterPhoneConfirm).setOnClickListener(this);
		((TextView)findViewById(R.id.mRegisterPhoneConfirm)).getPaint().
		setFlags(Paint.UNDERLINE_TEXT_FLAG);
		((TextView)findViewById(R.id.mRegisterConfirm)).getPaint().
		setFlags(Paint.UNDERLINE_TEXT_FLAG);
	}

	@Override
	public void onClick(View v) {
		 switch (v.getId()){
		 // The login name must pass TextUntil.isValidate before the server is asked to verify it;
		 // otherwise a dialog asks for it.
		 case R.id.mRegisterConfirm:
			 String userNoText2 = TextUntil
						.getEditText(mRegisterNumInput);
			 if(TextUntil.isValidate(userNoText2)){
				 confirmNameByVolley(userNoText2);
			 }else{
				 DialogTool.showAlterDialog(this, "请输入工号！");
			 }
			 break;
		 case R.id.mRegisterPhoneConfirm:
			 confirmPhoneByVolley(mRegisterPhoneInput.getText().toString());
			 break;
		 case R.id.mRegisterCommitBtn:
			 // Only the two password fields are compared. On a mismatch a dialog is shown and the
			 // break skips the request. The other fields go to the server as typed.
			 if(!mRegisterPasswordInput.getText().toString().equals(mRegisterPasswordConfirmInput.getText().toString())){
				 DialogTool.showAlterDialog(this, "两次输入的密码不一致！");
				 break;
			 }
				 registerByVolley(mRegisterNumInput.getText().toString(),
						 mRegisterPasswordInput.getText().toString(),
						 mRegisterPhoneInput.getText().toString(),
						 mRegisterPhoneConfirmInput.getText().toString()
						 );
			 break;
		 }

	}
	
	/**
	 * name is final because the success listener passes it on to initJsonResponse. The query has
	 * the form loginName=<translated name>&loginPwd=<MD5 of
	 * password>&phoneNO=<phone>&confirmCode=<code>.
	 */
	private void registerByVolley(final String name,String password,String phoneNO,String confirmCode) {
		final Dialog progressDialog = DialogTool.getQueryLoadingDialog(this);
		progressDialog.show();
		
		String url = "http://203.0.113.10:8081/NBBT/rest/client/users/clientRegister.action?"
					+"loginName="+StringUtils.translateStringForDB(name)+"&loginPwd="+MD5.MD5(password)
					+"&phoneNO="+phoneNO+"&confirmCode="+confirmCode;
		// Elder fields are added only when the caller set isFromOrder and TextUntil.isValidate
		// rejects the oldId extra. Because buildAddOlderURL's result starts with "&", it extends
		// the existing query directly.
		if(getIntent().getBooleanExtra("isFromOrder", false)){
			//如果是从选老人页面跳转来的，需要在注册时，顺便把添加老人也一起做了
			if(!TextUntil.isValidate(getIntent().getStringExtra("oldId"))){
				url += buildAddOlderURL();
				
			}
		}

		StringRequest sr = new StringRequest(Request.Method.GET,url,
			new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					// The dialog is dismissed first in both listeners, so it closes whether the
					// request succeeds, fails or returns bad JSON.
					progressDialog.dismiss();
					initJsonResponse(response, name);
				}
			}, 
			new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					 progressDialog.dismiss();
					 UIHelper.showMyToast(RegisterActivity.this, "注册失败！");
				}
			}
		) {
		};
		
		// the query carries the password hash and phone number, so only the path is logged
		Trace.d("registerByVolley" + sr.getUrl().split("\\?")[0]);
		// Ten-second timeout with one retry. With multiplier 1.0, Volley raises the timeout to 20
		// seconds for that retry.
		sr.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
		GlobalBuffer.getRequestQueue().add(sr);
	}
	
	private void confirmNameByVolley(String name) {
		final Dialog progressDialog = DialogTool.getQueryLoadingDialog(this);
		progressDialog.show();
		StringRequest sr = new StringRequest(Request.Method.GET,
			"http://203.0.113.10:8081/NBBT/rest/admin/users/usersRegister.action?userName=" + StringUtils.translateStringForDB(name),
			new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					progressDialog.dismiss();
					try {
						Trace.e("confirmNameByVolley---------    " + response);
						JSONObject jo = new JSONObject(response);
						if (Res.isSuccess(jo)) {
							DialogTool.showAlterDialog(RegisterActivity.this, "验证成功！");
						}else{
							UIHelper.showMyToast(RegisterActivity.this, "验证失败");
						}
					} catch (JSONException e) {
						Trace.e(e.toString());
						UIHelper.showMyToast(RegisterActivity.this, "验证失败");
					}
				}
			}, 
			new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					progressDialog.dismiss();
					UIHelper.showMyToast(RegisterActivity.this, "验证失败");
				}
			}
		) {
		};
		sr.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
		GlobalBuffer.getRequestQueue().add(sr);
		
	}
	
	/**
	 * When Res.isSuccess accepts the response, the login name is returned with result code 1 to
	 * the activity that started this one for a result, and the screen finishes. Otherwise the
	 * server's "message" is toasted. Unparsable JSON gives the generic failure toast.
	 */
	private void initJsonResponse(String response, String name){
		try {
			Trace.e("registerByVolley---------    " + response);
			JSONObject jo = new JSONObject(response);
			if (Res.isSuccess(jo)) {
				Intent retIntent = new Intent();
				retIntent.putExtra("name", name);
				setResult(1,retIntent);
		        finish();
		        UIHelper.showMyToast(RegisterActivity.this, "注册成功！");
			}else{
				UIHelper.showMyToast(RegisterActivity.this, jo.optString("message"));
			}
		} catch (JSONException e) {
			Trace.e(e.toString());
			UIHelper.showMyToast(RegisterActivity.this, "注册失败！");
		}
	}
	
	private void addOlderByVolley(){
		// Does nothing unless the intent carries "oldInfo", the JSON that buildAddOlderURL parses.
		if(getIntent().hasExtra("oldInfo")){
			final Dialog progressDialog = DialogTool.getQueryLoadingDialog(this);
			progressDialog.show();
			
			StringRequest sr = new StringRequest(Request.Method.POST, buildAddOlderURL(), 
					new Response.Listener<String>() {
						
						@Override
						public void onResponse(String response) {
							progressDialog.dismiss();
							try {
								Trace.e("addOlderByVolley---------    " + response);
								JSONObject jo = new JSONObject(response);
								if (Res.isSuccess(jo)) {
									// The "response" field holds a JSON string itself, so it is
									// parsed a second time to read "oldid".
									JSONObject responseJsonObject = new JSONObject(jo.optString("response"));
									oldIdString = responseJsonObject.optString("oldid");
									// The payment screen gets the order extras this screen
									// received, plus the new elder id and isFromOrder set to true.
									Intent payIntent = new Intent(RegisterActivity.this,OrdersPayActivity.class );
									payIntent.putExtra("orderTypeId",getIntent().getStringExtra("orderTypeId"));
									payIntent.putExtra("oldInfo",getIntent().getStringExtra("oldInfo"));
									payIntent.putExtra("oldId",oldIdString);
									payIntent.putExtra("isFromOrder", true);
									payIntent.putExtra("totalPrice",getIntent().getStringExtra("totalPrice"));
									payIntent.putExtra("frontPrice",getIntent().getStringExtra("frontPrice"));
									payIntent.putExtra("careName",getIntent().getStringExtra("careName"));
									payIntent.putExtra("totalDay",getIntent().getStringExtra("totalDay"));
									payIntent.putExtra("startDate",getIntent().getStringExtra("startDate"));
									payIntent.putExtra("endDate",getIntent().getStringExtra("endDate"));
									payIntent.putExtra("address", getIntent().getStringExtra("address"));
									payIntent.putExtra("area", getIntent().getStringExtra("area"));
									payIntent.putExtra("nurseId",getIntent().getStringExtra("nurseId"));//护理员编号
									payIntent.putExtra("nurseName",getIntent().getStringExtra("nurseName"));//护理员名称
									
									startActivity(payIntent);
									

								}else{
									UIHelper.showMyToast(RegisterActivity.this, "获取失败");
								}
							} catch (JSONException e) {
								e.printStackTrace();
								UIHelper.showMyToast(RegisterActivity.this, "提交失败");
							}
						}
					}, new Response.ErrorListener() {
			            @Override
			            public void onErrorResponse(VolleyError error) {
			            	progressDialog.dismiss();
			        		UIHelper.showMyToast(RegisterActivity.this, "获取失败");
			            	Trace.e(error.toString());
			            }
			        }){
				    // Adds the stored userId and token as headers. Among the requests here, only
				    // this one sends them.
				    @Override
				    public Map<String, String> getHeaders() throws AuthFailureError {  
				        Map<String, String> params = new HashMap<String, String>();
				        params.put("userId", GlobalBuffer.userId);
				        params.put("token", GlobalBuffer.token);
				        return params;
				    }
			};
			sr.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
			GlobalBuffer.getRequestQueue().add(sr);
		}
	}
	
	/**
	 * Parses the "oldInfo" extra and returns its fields as query parameters starting with "&".
	 * optString returns "" for missing keys, so an absent field is sent as an empty value.
	 * Free-text fields go through translateStringForDB, while gender, age and the ability and
	 * state fields are appended unchanged. Example: gender "1" and age "80" give
	 * "...&gender=1...&age=80...".
	 */
	private String buildAddOlderURL(){
		JSONObject olderJsonObject = null;
		try {
			olderJsonObject = new JSONObject(getIntent().getStringExtra("oldInfo"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return "&callName="  + StringUtils.translateStringForDB(olderJsonObject.optString("callName"))
				+ "&name=" + StringUtils.translateStringForDB(olderJsonObject.optString("name"))
				+ "&gender="    + olderJsonObject.optString("gender")
				+ "&religion="    + StringUtils.translateStringForDB(olderJsonObject.optString("religion"))
				+ "&address="    + StringUtils.translateStringForDB(olderJsonObject.optString("address"))
				+ "&area="    + StringUtils.translateStringForDB(olderJsonObject.optString("area"))
				+ "&other="    + StringUtils.translateStringForDB(olderJsonObject.optString("other"))
				+ "&age="    + olderJsonObject.optString("age")
				+ "&communicateability="  + olderJsonObject.optString("communicateability")
				+ "&movementability=" + olderJsonObject.optString("movementability")
				+ "&defecationstate="   + olderJsonObject.optString("defecationstate")
				+ "&eatability="    + olderJsonObject.optString("eatability")
				+ "&disease="    + olderJsonObject.optString("disease");
	}
	
	/**
	 * Sends the typed phone number as the sj parameter, and shows the server's "message" if the
	 * request is rejected. The code entered in the second phone field is later sent as confirmCode
	 * by registerByVolley.
	 */
	private void confirmPhoneByVolley(String phoneString) {
		final Dialog progressDialog = DialogTool.getQueryLoadingDialog(this);
		progressDialog.show();
		StringRequest sr = new StringRequest(Request.Method.GET,
			"http://203.0.113.10:8081/NBBT/rest/client/users/registerPhoneConfirm.action?sj=" + phoneString,
			new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					progressDialog.dismiss();
					try {
						Trace.e("confirmPhoneByVolley---------    " + response);
						JSONObject jo = new JSONObject(response);
						if (Res.isSuccess(jo)) {
							UIHelper.showMyToast(RegisterActivity.this, "手机验证请求发送成功！");
						}else{
							UIHelper.showMyToast(RegisterActivity.this, jo.optString("message"));
						}
					} catch (JSONException e) {
						Trace.e(e.toString());
						UIHelper.showMyToast(RegisterActivity.this, "手机验证失败");
					}
				}
			}, 
			new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					progressDialog.dismiss();
					UIHelper.showMyToast(RegisterActivity.this, "手机验证失败");
				}
			}
		) {

		};
		// Same retry policy as registration: a 10-second timeout, then one retry.
		sr.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
		GlobalBuffer.getRequestQueue().add(sr);
	}

}
