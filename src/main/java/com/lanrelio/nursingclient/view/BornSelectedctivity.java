package com.lanrelio.nursingclient.view;

import android.os.Bundle;

import java.util.Calendar;

/**
 * Picks an elder's birth date on wheels, from the "year"/"month"/"day" extras when given; returns
 * it as "change02" (yyyy-MM-dd).
 */
public class BornSelectedctivity extends WheelViewActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int year = Calendar.getInstance().get(Calendar.YEAR);
		String bornYear = getIntent().getStringExtra("year");
		// 未填写时定位到 70 年前
		showDatePicker("出生日期", year - 120, year, bornYear != null ? bornYear : String.valueOf(year - 70), "change02", 5);
	}
}
