package com.lanrelio.nursingclient;

import android.content.Intent;
import android.os.Bundle;

import com.lanrelio.nursingclient.BaseActivity;

// PLACEHOLDER: replaced by the real screen in its issue
public class DateSelectedctivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, this, DateSelectedctivity.class);
	}

}
