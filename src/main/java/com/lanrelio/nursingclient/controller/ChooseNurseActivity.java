package com.lanrelio.nursingclient.controller;

import android.content.Intent;
import android.os.Bundle;

import com.lanrelio.nursingclient.BaseActivity;

// PLACEHOLDER: replaced by the real screen in its issue
public class ChooseNurseActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, this, ChooseNurseActivity.class);
	}

}
