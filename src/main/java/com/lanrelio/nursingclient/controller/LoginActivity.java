/*
 * Runs the login screen: after both fields pass TextUntil.isValidate, it sends a Volley GET
 * carrying the account and MD5.MD5 of the password. On a success reply it stores the token,
 * customer fields and voucher data in GlobalBuffer statics, then finishes. The commit button and
 * the keyboard's send/enter action run the same checks. The saved "account" property prefills the
 * name field, and a result of 1 carrying a "name" extra replaces it. A separate path posts elder
 * details from the "oldInfo" extra and forwards order extras to OrdersPayActivity.
 */
package com.lanrelio.nursingclient.controller;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lanrelio.nursingclient.BaseActivity;
import com.lanrelio.nursingclient.R;
import com.lanrelio.nursingclient.controller.password.ForgetPwdActivity;
import com.lanrelio.nursingclient.dialog.BaseDialog;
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

/**
 * 
 * 登陆界面
 * 
 */
public class LoginActivity extends BaseActivity implements OnClickListener {
	private EditText mLoginNoInput;
	private EditText mLoginPasswordInput;
	/**
	 * Shown at start; any touch on either input hides it, and a back key event on either input
	 * shows it again.
	 */
	private ImageView mLoginLogo;
	/**
	 * 全局变量
	 */
	private GlobalBuffer globalBuffer;
	/**
	 * 新增老人后后台返回的老人id
	 */
	private String oldIdString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, this, LoginActivity.class);
		// Pans the window instead of resizing it, so the focused field stays in view above the
		// soft keyboard without the form being laid out again.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		// The layout must be set before init, because setBodyView looks the views up by id.
		setContentView(R.layout.login);
		init();
	}

	private void init() {
		// A missing network only raises the warning dialog; setup still continues below.
		if (!GlobalBuffer.mInstance.ifConnectNetWork()) {
			showNetWarning();
		}
		setBodyView();
		// The application object is the GlobalBuffer instance. Its "account" property is written
		// after a successful login, so the field starts with the last account that logged in.
		globalBuffer = (GlobalBuffer) getApplication();
		String account = globalBuffer.getProperty("account");
		if (TextUntil.isValidate(account)) {
			mLoginNoInput.setText(account);
			mLoginNoInput.setSelection(account.length());// 光标放在edittext后面
		}
	}

	private void setBodyView() {
		mLoginNoInput = (EditText) findViewById(R.id.mLoginNoInput);
		mLoginPasswordInput = (EditText) findViewById(R.id.mLoginPasswordInput);
		mLoginLogo = (ImageView) findViewById(R.id.mLoginLogo);
		findViewById(R.id.mLoginCommitBtn).setOnClickListener(this);
		findViewById(R.id.mLoginRegister).setOnClickListener(this);
		findViewById(R.id.mLoginForgetPass).setOnClickListener(this);
		((TextView) findViewById(R.id.mLoginRegister)).getPaint().setFlags(
				Paint.UNDERLINE_TEXT_FLAG); // 下划线
		((TextView) findViewById(R.id.mLoginForgetPass)).getPaint().setFlags(
				Paint.UNDERLINE_TEXT_FLAG); // 下划线
		// The keyboard's send action, or any key event carrying Enter, runs the same empty-field
		// checks as the commit button before calling login.
		mLoginPasswordInput
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_SEND
								|| (null != event && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
							String userNoText = TextUntil
									.getEditText(mLoginNoInput);
							if (!TextUntil.isValidate(userNoText)) {
								DialogTool
										.showAlterDialog(LoginActivity.this,
												"请输入用户名！");
								return false;
							}
							String password = TextUntil
									.getEditText(mLoginPasswordInput);
							if (!TextUntil.isValidate(password)) {
								DialogTool.showAlterDialog(LoginActivity.this,
										"请输入密码！");
								return false;
							}
							login(userNoText, password);
						}
						// Every branch returns false, so the event is left unconsumed and the
						// editor's default handling still runs.
						return false;
					}
				});
		OnKeyListener keyListener = new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the back key restores the logo; returning false lets the key still be
				// handled normally.
				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
					mLoginLogo.setVisibility(View.VISIBLE);
				}
				return false;
			}
		};
		mLoginNoInput.setOnKeyListener(keyListener);
		mLoginPasswordInput.setOnKeyListener(keyListener);

		OnTouchListener touchListener = new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Every touch event, not only the first, hides the logo; returning false lets the
				// EditText still receive the touch for focus and cursor placement.
				mLoginLogo.setVisibility(View.GONE);
				return false;
			}
		};
		mLoginNoInput.setOnTouchListener(touchListener);
		mLoginPasswordInput.setOnTouchListener(touchListener);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mLoginCommitBtn:
			String userNoText = TextUntil.getEditText(mLoginNoInput);
			if (!TextUntil.isValidate(userNoText)) {
				DialogTool.showAlterDialog(this, "请输入用户名！");
				return;
			}
			String password = TextUntil.getEditText(mLoginPasswordInput);
			if (!TextUntil.isValidate(password)) {
				DialogTool.showAlterDialog(this, "请输入密码！");
				return;
			}
			login(userNoText, password);
			break;
		case R.id.mLoginRegister:// 注册
			Intent registerIntent = new Intent(this, RegisterActivity.class);
			// Request code 1; the reply is read in onActivityResult, which looks only at the
			// result code.
			startActivityForResult(registerIntent, 1);
			break;
		case R.id.mLoginForgetPass:// 忘记密码
			Intent forgetIntent = new Intent(this, ForgetPwdActivity.class);
			forgetIntent.putExtra("updfrom", "fromLogin");
			startActivity(forgetIntent);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on the result code, not the request code, so any screen started for a result
		// that returns 1 with a "name" extra sets the account field.
		switch (resultCode) {
		case 1:
			mLoginNoInput.setText(data.getStringExtra("name"));
			break;
		default:
			break;
		}
	}

	private void login(final String account, final String pwd) {
		// 等待框
		final Dialog progressDialog = DialogTool.getQueryLoadingDialog(this);
		progressDialog.show();
		// Sent as a GET query: the account passes through StringUtils.translateStringForDB and the
		// password through MD5.MD5 before being appended.
		String url = "http://203.0.113.10:8081/NBBT/rest/client/user/clientLogin.action"
				+ "?loginName=" + StringUtils.translateStringForDB(account) + "&loginPwd=" + MD5.MD5(pwd);
		StringRequest sr = new StringRequest(url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						progressDialog.dismiss();
						Trace.e("login---------    " + response);
						try {
							// The reply is an envelope: Res.isSuccess picks the branch, and on
							// success its "response" field holds a second JSON string that is
							// parsed again.
							JSONObject jo = new JSONObject(response);
							if (Res.isSuccess(jo)) {
								JSONObject jsonObject = new JSONObject(
										jo.optString("response"));
								String token = jsonObject
										.optString("sessiontoken");
								// An empty sessiontoken leaves the previously stored
								// GlobalBuffer.token in place.
								if (token != null && !"".equals(token)) {
									GlobalBuffer.token = token;
								}
								// These properties outlive the screen; init reads "account" back
								// to prefill the name field.
								globalBuffer.setProperty("account", account);
								globalBuffer.setProperty("password", pwd);
								String userString = jsonObject
										.optString("tCustomerInfo");
								// userId, userInfoString and usersname are replaced only when
								// tCustomerInfo passes TextUntil.isValidate; otherwise the old
								// values remain.
								if (TextUntil.isValidate(userString)) {
									JSONObject usJsonObject = new JSONObject(
											userString);
									GlobalBuffer.userId = usJsonObject
											.optString("customerid");
									GlobalBuffer.userInfoString = userString;
									GlobalBuffer.usersname = usJsonObject
											.optString("xm");
								}
								// 保存代金券信息
								GlobalBuffer.cashInfoString = jsonObject
										.optString("tVoucher");
								// 获取护理内容
								DialogTool.getCareContentByVolley(LoginActivity.this);
								// Callers that set isFromOrder=true continue to OldBasicActivity
								// with isUpdateMine raised; every other caller gets result code 1
								// after refreshForLoginOrout. Either way this screen finishes.
								if (getIntent().getBooleanExtra("isFromOrder",
										false)) {// 说明是从订单确认界面跳转过来的
									Intent payIntent = new Intent(
											LoginActivity.this,
											OldBasicActivity.class);
									GlobalBuffer.isUpdateMine = true;
									startActivity(payIntent);
								} else {
									GlobalBuffer.refreshForLoginOrout();
									setResult(1);
								}
								finish();
							} else {
								// A failure reply shows the server's "message" text and keeps the
								// screen open for another try.
								UIHelper.showMyToast(LoginActivity.this,
										jo.optString("message"));
							}

						} catch (JSONException e) {
							// A malformed reply is only logged; the dialog is already gone and the
							// screen stays open without a toast.
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						progressDialog.dismiss();
						UIHelper.showMyToast(LoginActivity.this, "登录失败！");
					}
				}) {
		};
		// 10000 ms initial timeout, with Volley's default retry count and backoff multiplier.
		sr.setRetryPolicy(new DefaultRetryPolicy(10000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// 不记录带密码的完整地址
		Trace.d("login()   loginName=" + account);
		// Volley delivers the listeners above on the main thread, so they can update views and
		// finish the activity directly.
		GlobalBuffer.getRequestQueue().add(sr);
	}

	/**
	 * 网络不可用
	 */
	private void showNetWarning() {
		// Builds the no-network dialog from the only_text layout inside a BaseDialog; OK opens
		// settings and Cancel only closes it.
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View popupWindow_view = layoutInflater.inflate(R.layout.only_text, null);
		final BaseDialog dialog = new BaseDialog(this, popupWindow_view);
		dialog.show();
		dialog.setDialogTitle("网络不可用");
		dialog.buttonOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// API levels above 13 open the general settings screen and older ones open the
				// wireless settings screen; the reply comes back to onActivityResult with request
				// code 0.
				if (Build.VERSION.SDK_INT > 13) {
					startActivityForResult(new Intent(
							Settings.ACTION_SETTINGS), 0);
				} else {
					startActivityForResult(new Intent(
							Settings.ACTION_WIRELESS_SETTINGS), 0);
				}
				dialog.dismiss();
			}
		});
		dialog.buttonCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Parses the "oldInfo" extra as JSON and joins its fields into &key=value pairs, starting with
	 * "&". Free-text fields go through StringUtils.translateStringForDB, while gender, age and the
	 * ability and state codes are appended as they are. A missing key adds an empty value, because
	 * optString returns "" for it.
	 */
	private String buildAddOlderURL() {
		JSONObject olderJsonObject = null;
		try {
			olderJsonObject = new JSONObject(getIntent().getStringExtra(
					"oldInfo"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String params = "&callName="
				+ StringUtils.translateStringForDB(olderJsonObject
						.optString("callName"))
				+ "&name="
				+ StringUtils.translateStringForDB(olderJsonObject
						.optString("name"))
				+ "&gender="
				+ olderJsonObject.optString("gender")
				+ "&religion="
				+ StringUtils.translateStringForDB(olderJsonObject
						.optString("religion"))
				+ "&address="
				+ StringUtils.translateStringForDB(olderJsonObject
						.optString("address"))
				+ "&area="
				+ StringUtils.translateStringForDB(olderJsonObject
						.optString("area"))
				+ "&other="
				+ StringUtils.translateStringForDB(olderJsonObject
						.optString("other"))
				+ "&age="
				+ olderJsonObject.optString("age")
				+ "&communicateability="
				+ olderJsonObject.optString("communicateability")
				+ "&movementability="
				+ olderJsonObject.optString("movementability")
				+ "&defecationstate="
				+ olderJsonObject.optString("defecationstate")
				+ "&eatability="
				+ olderJsonObject.optString("eatability")
				+ "&disease="
				+ olderJsonObject.optString("disease");
		return params;
	}

	/**
	 * 根据新老人信息向后台提交老人资料
	 */
	private void addOlderByVolley() {
		// Runs only when the start intent carries "oldInfo"; otherwise nothing is sent and no
		// dialog appears.
		if (getIntent().hasExtra("oldInfo")) {
			// 等待框
			final Dialog progressDialog = DialogTool
					.getQueryLoadingDialog(LoginActivity.this);
			progressDialog.show();
			StringRequest sr = new StringRequest(Request.Method.POST, buildAddOlderURL(),
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							progressDialog.dismiss();
							try {
								Trace.e("addOlderByVolley---------    "
										+ response);
								JSONObject jo = new JSONObject(response);
								if (!Res.isSuccess(jo)) {
									UIHelper.showMyToast(LoginActivity.this,
											"获取失败");
									return;
								}
								JSONObject responseJsonObject = new JSONObject(
										jo.optString("response"));
								// The elder id the server returns is kept in the field and also
								// passed on as the "oldId" extra.
								oldIdString = responseJsonObject
										.optString("oldid");
								// Copies the order details the caller passed in over to the
								// payment screen and adds isFromOrder=true; this screen is not
								// finished here.
								Intent payIntent = new Intent(
										LoginActivity.this,
										OrdersPayActivity.class);
                                payIntent.putExtra("orderTypeId", getIntent().getStringExtra("orderTypeId"));
                                payIntent.putExtra("oldInfo", getIntent().getStringExtra("oldInfo"));
                                payIntent.putExtra("oldId", oldIdString);
                                payIntent.putExtra("isFromOrder", true);
                                payIntent.putExtra("totalPrice", getIntent().getStringExtra("totalPrice"));
                                payIntent.putExtra("frontPrice", getIntent().getStringExtra("frontPrice"));
                                payIntent.putExtra("careName", getIntent().getStringExtra("careName"));
                                payIntent.putExtra("totalDay", getIntent().getStringExtra("totalDay"));
                                payIntent.putExtra("startDate", getIntent().getStringExtra("startDate"));
                                payIntent.putExtra("endDate", getIntent().getStringExtra("endDate"));
                                payIntent.putExtra("address", getIntent().getStringExtra("address"));
                                payIntent.putExtra("area", getIntent().getStringExtra("area"));
                                payIntent.putExtra("nurseId", getIntent().getStringExtra("nurseId"));
                                payIntent.putExtra("nurseName", getIntent().getStringExtra("nurseName"));
								startActivity(payIntent);
							} catch (JSONException e) {
								e.printStackTrace();
								UIHelper.showMyToast(LoginActivity.this, "提交失败");
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							progressDialog.dismiss();
							UIHelper.showMyToast(LoginActivity.this, "获取失败");
							Trace.e(error.toString());
						}
					}) {
				// Volley asks for headers when it sends the request, so userId and token are read
				// from GlobalBuffer at that moment, not when the request is built.
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					Map<String, String> params = new HashMap<String, String>();
					params.put("userId", GlobalBuffer.userId);
					params.put("token", GlobalBuffer.token);
					return params;
				}
			};
			sr.setRetryPolicy(new DefaultRetryPolicy(10000,
					DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
					DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			GlobalBuffer.getRequestQueue().add(sr);
		}
	}
}
