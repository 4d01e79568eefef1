/*
 * First step of the forgot-password flow: collects a mobile number, checks its format locally,
 * then asks the server whether the number can be used. validate stores the trimmed number in
 * mPhone, doNext starts LoadData to post it, and on status 1 the step marks itself unchanged and
 * calls the next-action listener so the flow moves on. Any edit to the field marks the step
 * changed again.
 */
package com.lanrelio.nursingclient.controller.password;

import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.lanrelio.nursingclient.R;
import com.lanrelio.nursingclient.util.HttpGetPost;
import com.lanrelio.nursingclient.util.Trace;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 验证手机账号
 */
public class StepPhone extends PwdStep implements View.OnClickListener, TextWatcher{
	// 区号
	private String mAreaCode = "+86";
	// 手机号码
	private String mPhone;
	
	/**
	 * Public so the password-reset step can read the entered number directly.
	 */
	public EditText mEtPhone;
	
	/**
	 * Starts true, is set on every keystroke and is cleared only after the server accepts the
	 * number; isChange reports it.
	 */
	private boolean mIsChange = true;
	
	public StepPhone(ForgetPwdActivity activity, View contentRootView) {
		super(activity, contentRootView);
	}

	@Override
	public String getPhoneNumber() {
		// With the default area code and a validated 13800000000 this yields "(+86)13800000000";
		// before a successful validate, mPhone is null and the text ends in "null".
		return "(" + mAreaCode + ")" + mPhone;
	}

	@Override
	public void initViews() {
		mEtPhone = (EditText)findViewById(R.id.et_phone);
	}

	@Override
	public void initEvents() {
		mEtPhone.addTextChangedListener(this);

	}

	@Override
	public void doNext() {
		// Posts mPhone as left by validate, so validate must have succeeded first.
		new LoadData().execute();
	}

	@Override
	public boolean validate() {
		boolean rs = false;
		// Cleared up front so a failed check never leaves an earlier number behind.
		mPhone = null;
		if (isNull(mEtPhone)) {
			showCustomToast("请填写手机号码");
			mEtPhone.requestFocus();
		} else {
			String phone = mEtPhone.getText().toString().trim();
			if (matchPhone(phone)) {
				mPhone = phone;
				rs = true;
			} else {
				showCustomToast("手机号码不正确");
				mEtPhone.requestFocus();
			}
		}
		return rs;
	}

	@Override
	public boolean isChange() {
		return mIsChange;
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		mIsChange = true;
	}
	
	public class LoadData extends AsyncTask<Void, Void, Boolean> {
		private HashMap<String, String> params = new HashMap<String, String>();
		String returnResult = "";
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog("验证中,请稍后...");
		}
		protected Boolean doInBackground(Void... input) {
			params.put("phoneNo", mPhone);
			try {
				HttpGetPost post = new HttpGetPost(mContext);
				returnResult = post.http_post(
						"http://203.0.113.10:8081/NBBT/rest/client/user/updatePhoneConfirm.action?sj="+mPhone, params);
				Trace.d("返回：returnResult：" + returnResult);
				// HttpGetPost reports a network failure with the literal "connectionerror" instead
				// of throwing.
				if (returnResult.equals("connectionerror")) {
					return false;
				} else {
					if (returnResult.contains("\"result\":\"failure\"")) {
						return false;
					}
					JSONObject allObj = new JSONObject(returnResult);
					// Only status 1 counts as success; a missing status or malformed JSON throws
					// and falls to the catch, giving false.
					if(allObj != null && allObj.getInt("status") == 1){
						return true;
					}else {
						return false;
					}
				}
			} catch (Exception e) {
				return false;
			}
		}
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			dismissLoadingDialog();
			if(result){
				// Marks the step unchanged only once the server has accepted the number.
				mIsChange = false;
				mOnNextActionListener.next();
			}else {
				showCustomToast("手机号码不可用或不存在");
			}
		}

	}

}
