package com.lanrelio.nursingclient.view;

import android.content.Intent;
import android.os.Bundle;

import com.lanrelio.nursingclient.BaseActivity;

// PLACEHOLDER: replaced by the real screen in its issue
public class CitySelectedActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, this, CitySelectedActivity.class);
	}

}
