/*
 * Shows a splash screen that fades from 30% to full opacity over 2 seconds, then routes the user
 * to TransitActivity. If stored account and password properties pass validation, it first tries a
 * login on a background thread. A successful login fills GlobalBuffer's static session fields:
 * token, user id, user info, name and voucher data. It then starts TransitActivity and finishes.
 * On a connection error, a failure reply, a parse error or any exception, it still navigates.
 * JPush and Umeng are told of pause and resume.
 */
package com.lanrelio.nursingclient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import cn.jpush.android.api.JPushInterface;

import com.umeng.analytics.MobclickAgent;
import com.lanrelio.nursingclient.controller.GlobalBuffer;
import com.lanrelio.nursingclient.controller.TransitActivity;
import com.lanrelio.nursingclient.util.Configure;
import com.lanrelio.nursingclient.util.DialogTool;
import com.lanrelio.nursingclient.util.HttpGetPost;
import com.lanrelio.nursingclient.util.MD5;
import com.lanrelio.nursingclient.util.Res;
import com.lanrelio.nursingclient.util.StringUtils;
import com.lanrelio.nursingclient.util.TextUntil;
import com.lanrelio.nursingclient.util.Trace;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {
	private Context context;
	private SharedPreferences preferences;
	GlobalBuffer appContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		View view = View.inflate(this, R.layout.splash, null);
		setContentView(view);
		Configure.inits(SplashActivity.this);

		//add fade in animation to welcome page
		AlphaAnimation aa = new AlphaAnimation(0.3f, 1.0f);
		// 2000 ms fade; navigation waits for its end.
		aa.setDuration(2000);
		view.startAnimation(aa);
		aa.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation arg0) {
				// Runs on the UI thread once the fade completes.
				redirectTo();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}

		});
		appContext = (GlobalBuffer) getApplication();
	}
	
	/**
	 * jump to next page
	 */
	private void redirectTo(){
		GlobalBuffer ac = (GlobalBuffer)getApplication();

		final String account = ac.getProperty("account");
		final String password = ac.getProperty("password");
		final Intent intent = new Intent(this, TransitActivity.class);
		// With no valid stored credentials it skips login and navigates straight away.
		if(TextUntil.isValidate(account, password)){
			// Network I/O is moved off the main thread, because Android throws
			// NetworkOnMainThreadException for network calls made on it.
			new Thread(){
				public void run() {
					Map<String, String> params = new HashMap<String, String>();
					params.put("phoneNo", account);//字段名要一致不可以改
					params.put("password", password);//字段名要一致不可以改
					params.put("mechineNo", "123");
					params.put("encodedParams", "123");

					try {
						HttpGetPost httpgetpost = new HttpGetPost(SplashActivity.this);
						// The credentials go both in the query string, with the account escaped
						// and the password MD5-hashed, and as posted form parameters.
						String returnResult = httpgetpost.http_post("http://203.0.113.209:8081/NBBT/rest"
								+ "/client/user/clientLogin.action"
								+ "?loginName=" + StringUtils.translateStringForDB(account) + "&loginPwd=" + MD5.MD5(password)
								, params);
						// A reply equal to "connectionerror" skips all parsing but still reaches
						// the navigation below.
						if (!returnResult.equals("connectionerror")) {
							// A quick text check rejects failure replies before any JSON parsing.
							if (!returnResult.contains("\"result\":\"failure\"")) {
								System.out.println("login returnResult:"+returnResult);
								JSONObject response = new JSONObject(returnResult);
								if(Res.isSuccess(response)) {
									// If the "response" key is missing, optString gives an empty
									// string, so the parse below throws a JSONException. That
									// exception is caught and navigation goes on without session
									// data.
									String result = response.optString("response");
									if(result!=null) {
										try {
											Trace.e("login---------    "+result);
											JSONObject jsonObject = new JSONObject(result);
											String token = jsonObject.optString("sessiontoken");
											// The stored token is replaced only by a non-empty
											// one, so a reply without a token keeps the previous
											// value.
											if(token!=null && !"".equals(token))
												GlobalBuffer.token=token;

											String userString = jsonObject.optString("tCustomerInfo");
											if(TextUntil.isValidate(userString)) {
												// userString is parsed twice, once for customerid
												// and once for xm.
												GlobalBuffer.userId= new JSONObject(userString).optString("customerid");
												GlobalBuffer.userInfoString= userString;
												GlobalBuffer.usersname = new JSONObject(userString).optString("xm");
											}

											DialogTool.getCareContentByVolley(SplashActivity.this);

											//cash_info
											GlobalBuffer.cashInfoString = jsonObject.optString("tVoucher");

											GlobalBuffer.refreshForLoginOrout();
											// The result code only reaches a caller that started
											// this activity for a result.
											setResult(1);
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}
							}
						}
						startActivity(intent);
						finish();
					} catch (Exception e) {
						startActivity(intent);
						finish();
					}
				};
			}.start();
		}else{
			startActivity(intent);
			finish();
		}


	}
	@Override
	protected void onPause() {
		super.onPause();
		// Pause is passed to the push and analytics SDKs to keep their session tracking in step
		// with this activity.
		JPushInterface.onPause(this);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		JPushInterface.onResume(this);
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
