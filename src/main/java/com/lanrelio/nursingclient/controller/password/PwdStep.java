/*
 * Base for one recovery step: it binds to the hosting activity and to the step's root view, then
 * asks the subclass to set up views and events. Shared helpers route toasts and loading dialogs to
 * the activity, scope view lookups to the step's view, and give every step the phone number from
 * the first step.
 */
package com.lanrelio.nursingclient.controller.password;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.lanrelio.nursingclient.util.Utils;

/**
 * 找回密码的一个步骤：持有所在的ForgetPwdActivity和本步骤的视图
 */
public abstract class PwdStep {
	protected ForgetPwdActivity mActivity;
	protected Context mContext;
	private View mContentRootView;
	protected OnNextActionListener mOnNextActionListener;

	public interface OnNextActionListener {
		void next();
	}

	public PwdStep(ForgetPwdActivity activity, View contentRootView) {
		mActivity = activity;
		mContext = activity;
		mContentRootView = contentRootView;
		// Runs inside this constructor, before a subclass's own field initialisers, so initViews
		// and initEvents cannot rely on values assigned in the subclass's field declarations.
		initViews();
		initEvents();
	}

	public abstract void initViews();

	public abstract void initEvents();

	public abstract void doNext();

	public abstract boolean validate();

	public abstract boolean isChange();

	// 第一步填写的手机号码
	public String getPhoneNumber() {
		// Reads the activity's phone step, so the activity must have created mStepPhone first.
		return mActivity.mStepPhone.getPhoneNumber();
	}

	public void setOnNextActionListener(OnNextActionListener listener) {
		mOnNextActionListener = listener;
	}

	public View findViewById(int id) {
		// Searches only inside this step's view, so ids in the other step's layout are not found.
		return mContentRootView.findViewById(id);
	}

	protected boolean isNull(EditText editText) {
		// Trims first, so a field holding only spaces counts as empty.
		return editText.getText().toString().trim().length() == 0;
	}

	protected boolean matchPhone(String text) {
		return Utils.matchPhone(text);
	}

	protected void showCustomToast(String text) {
		mActivity.showCustomToast(text);
	}

	protected void showLoadingDialog(String text) {
		mActivity.showLoadingDialog(text);
	}

	protected void dismissLoadingDialog() {
		mActivity.dismissLoadingDialog();
	}
}
