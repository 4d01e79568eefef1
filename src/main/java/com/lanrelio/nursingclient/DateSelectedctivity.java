package com.lanrelio.nursingclient;

import android.os.Bundle;

import com.lanrelio.nursingclient.view.WheelViewActivity;

import java.util.Calendar;

/**
 * Picks the service start date on wheels; returns it as "change01" (yyyy-MM-dd) with the caller's
 * "targetCode" as the result code.
 */
public class DateSelectedctivity extends WheelViewActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int year = Calendar.getInstance().get(Calendar.YEAR);
		showDatePicker("服务开始日期", year, year + 1, getIntent().getStringExtra("year"), "change01",
				getIntent().getIntExtra("targetCode", 5));
	}
}
