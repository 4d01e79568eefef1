package com.lanrelio.nursingclient.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanrelio.nursingclient.R;

import java.util.Calendar;

/**
 * Picks an elder's birth date on wheels, from the "year"/"month"/"day" extras when given; returns
 * it as "change02" (yyyy-MM-dd).
 */
public class BornSelectedctivity extends WheelViewActivity implements View.OnClickListener {
	private int requestCode = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_date_selected);
		setBottomWindow();
		((TextView) findViewById(R.id.tv_title)).setText("出生日期");
		int year = Calendar.getInstance().get(Calendar.YEAR);
		String bornYear = getIntent().getStringExtra("year");
		// 未填写时定位到 70 年前
		initDateWheels(year - 120, year, bornYear != null ? bornYear : String.valueOf(year - 70),
				getIntent().getStringExtra("month"), getIntent().getStringExtra("day"));
		findViewById(R.id.tv_ok).setOnClickListener(this);
		findViewById(R.id.tv_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_ok) {
			Intent intent = new Intent();
			intent.putExtra("change02", getSelectedDate());
			setResult(requestCode, intent);
		}
		finish();
	}
}
