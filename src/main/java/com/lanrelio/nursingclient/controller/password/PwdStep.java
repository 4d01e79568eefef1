package com.lanrelio.nursingclient.controller.password;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

// PLACEHOLDER: replaced by the real step base in its issue
public abstract class PwdStep {
	protected ForgetPwdActivity mActivity;
	protected Context mContext;
	protected View mContentRootView;
	protected OnNextActionListener mOnNextActionListener;
	public interface OnNextActionListener {
		void next();
	}
	public PwdStep(ForgetPwdActivity activity, View contentRootView) {
		mActivity = activity;
		mContext = activity;
		mContentRootView = contentRootView;
	}
	public abstract void initViews();
	public abstract void initEvents();
	public abstract void doNext();
	public abstract boolean validate();
	public abstract boolean isChange();
	public String getPhoneNumber() {
		return "";
	}
	public View findViewById(int id) {
		return mContentRootView.findViewById(id);
	}
	protected boolean isNull(EditText editText) {
		return editText.getText().toString().trim().length() == 0;
	}
	protected boolean matchPhone(String text) {
		return false;
	}
	protected void showCustomToast(String text) {
	}
	protected void showLoadingDialog(String text) {
	}
	protected void dismissLoadingDialog() {
	}
}
