package com.lanrelio.nursingclient.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanrelio.nursingclient.R;
import com.lanrelio.nursingclient.view.WheelViewActivity;

import java.util.Calendar;

/**
 * Picks the service end date on wheels (this year and the next two); returns it
 * as "change01" (yyyy-MM-dd) with the caller's "targetCode" as the result code.
 */
public class DateSelectedctivity2 extends WheelViewActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_date_selected);
		setBottomWindow();
		((TextView) findViewById(R.id.tv_title)).setText("服务结束日期");
		int year = Calendar.getInstance().get(Calendar.YEAR);
		initDateWheels(year, year + 2, getIntent().getStringExtra("year"),
				getIntent().getStringExtra("month"), getIntent().getStringExtra("day"));
		findViewById(R.id.tv_ok).setOnClickListener(this);
		findViewById(R.id.tv_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_ok) {
			Intent intent = new Intent();
			intent.putExtra("change01", getSelectedDate());
			setResult(getIntent().getIntExtra("targetCode", 6), intent);
		}
		finish();
	}
}
