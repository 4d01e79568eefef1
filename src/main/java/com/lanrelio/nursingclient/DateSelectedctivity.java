package com.lanrelio.nursingclient;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanrelio.nursingclient.view.WheelViewActivity;

import java.util.Calendar;

/**
 * Picks the service start date on wheels; returns it as "change01" (yyyy-MM-dd) with the caller's
 * "targetCode" as the result code.
 */
public class DateSelectedctivity extends WheelViewActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_date_selected);
		setBottomWindow();
		((TextView) findViewById(R.id.tv_title)).setText("服务开始日期");
		int year = Calendar.getInstance().get(Calendar.YEAR);
		initDateWheels(year, year + 1, getIntent().getStringExtra("year"),
				getIntent().getStringExtra("month"), getIntent().getStringExtra("day"));
		findViewById(R.id.tv_ok).setOnClickListener(this);
		findViewById(R.id.tv_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_ok) {
			Intent intent = new Intent();
			intent.putExtra("change01", getSelectedDate());
			setResult(getIntent().getIntExtra("targetCode", 5), intent);
		}
		finish();
	}
}
