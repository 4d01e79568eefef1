package com.lanrelio.nursingclient.controller.password;

import android.content.Intent;
import android.os.Bundle;

import com.lanrelio.nursingclient.BaseActivity;

// PLACEHOLDER: replaced by the real screen in its issue
public class ForgetPwdActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, this, ForgetPwdActivity.class);
	}
	public StepPhone mStepPhone;
	public String regFrom = "";
}
