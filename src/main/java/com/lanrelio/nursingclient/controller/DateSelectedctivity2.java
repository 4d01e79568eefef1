package com.lanrelio.nursingclient.controller;

import android.os.Bundle;

import com.lanrelio.nursingclient.view.WheelViewActivity;

import java.util.Calendar;

/**
 * Picks the service end date on wheels (this year and the next two); returns it
 * as "change01" (yyyy-MM-dd) with the caller's "targetCode" as the result code.
 */
public class DateSelectedctivity2 extends WheelViewActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int year = Calendar.getInstance().get(Calendar.YEAR);
		showDatePicker("服务结束日期", year, year + 2, getIntent().getStringExtra("year"), "change01",
				getIntent().getIntExtra("targetCode", 6));
	}
}
