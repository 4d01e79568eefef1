/*
 * Runs a two-step password recovery: the phone step is built in onCreate, and next() swaps in a
 * new password step. mCurrentStep decides whether the Next button validates the phone or calls the
 * current step's doNext, and whether Back returns to the phone view or leaves the screen. Steps
 * reach back through the activity's toast and loading-dialog methods, and each password step's
 * handler is cleared before it is replaced or the screen is destroyed.
 */
package com.lanrelio.nursingclient.controller.password;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrelio.nursingclient.BaseActivity;
import com.lanrelio.nursingclient.R;
import com.lanrelio.nursingclient.util.HpToast;

/**
 * 忘记密码：第一步验证手机号码，第二步输入验证码和新密码
 */
public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener, PwdStep.OnNextActionListener {
	/**
	 * Public so PwdStep.getPhoneNumber can read the number through the activity; it is set in
	 * onCreate before any step can ask.
	 */
	public StepPhone mStepPhone;
	private StepSetPassword mStepSetPassword;
	/**
	 * Compared by identity with the two step fields, so it must always hold one of them.
	 */
	private PwdStep mCurrentStep;
	// 从哪里进入，为空时把账号和密码返回给上一个页面
	public String regFrom = "";
	private View mViewPhone, mViewSetPassword;
	private TextView mBtnNext;
	private ProgressDialog mLoadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, this, ForgetPwdActivity.class);
		setContentView(R.layout.activity_forget_pwd);
		// The default empty value is only replaced when the caller passes an "updfrom" extra.
		if (getIntent().getStringExtra("updfrom") != null) {
			regFrom = getIntent().getStringExtra("updfrom");
		}
		((TextView) findViewById(R.id.main_head_title)).setText("找回密码");
		btnBack = (LinearLayout) findViewById(R.id.backLayout);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		mBtnNext = (TextView) findViewById(R.id.btn_next);
		mBtnNext.setOnClickListener(this);
		mViewPhone = findViewById(R.id.step_phone);
		mViewSetPassword = findViewById(R.id.step_set_password);
		mStepPhone = new StepPhone(this, mViewPhone);
		mStepPhone.setOnNextActionListener(this);
		mCurrentStep = mStepPhone;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next:
			if (mCurrentStep == mStepPhone) {
				if (mStepPhone.validate()) {
					// When isChange is false, the flow skips doNext and goes straight to the
					// password step.
					if (mStepPhone.isChange()) {
						mStepPhone.doNext();
					} else {
						next();
					}
				}
			} else {
				mCurrentStep.doNext();
			}
			break;
		case R.id.backLayout:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back from the password step only switches the views; the step object stays until next()
		// builds a fresh one.
		if (mCurrentStep == mStepSetPassword) {
			mViewSetPassword.setVisibility(View.GONE);
			mViewPhone.setVisibility(View.VISIBLE);
			mBtnNext.setText("下一步");
			mCurrentStep = mStepPhone;
		} else {
			super.onBackPressed();
		}
	}

	// 手机号码验证通过，验证码已发出
	@Override
	public void next() {
		if (mStepSetPassword != null) {
			// next() can run again after Back, so the old step's queued handler messages are
			// dropped before it is replaced.
			mStepSetPassword.handler.removeCallbacksAndMessages(null);
		}
		mViewPhone.setVisibility(View.GONE);
		mViewSetPassword.setVisibility(View.VISIBLE);
		mStepSetPassword = new StepSetPassword(this, mViewSetPassword);
		mBtnNext.setText("完成");
		mCurrentStep = mStepSetPassword;
	}

	@Override
	protected void showCustomToast(String info) {
		HpToast.showMessageBottom(this, info);
	}

	@Override
	protected void showLoadingDialog(String info) {
		// Each call makes a new dialog and overwrites the field, so dismissLoadingDialog reaches
		// only the most recent one.
		mLoadingDialog = new ProgressDialog(this);
		mLoadingDialog.setMessage(info);
		mLoadingDialog.show();
	}

	@Override
	protected void dismissLoadingDialog() {
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		// Pending handler messages are removed so they cannot run against a destroyed screen.
		if (mStepSetPassword != null) {
			mStepSetPassword.handler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}
}
