package com.lanrelio.nursingclient.view;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanrelio.nursingclient.R;
import com.lanrelio.nursingclient.adapter.ArrayWheelAdapter;

import java.util.Calendar;

/**
 * Base of the wheel pickers: a bottom sheet window, and the year/month/day wheels the date pickers
 * share (the day wheel follows the chosen month).
 */
public class WheelViewActivity extends Activity implements OnWheelChangedListener {
	protected WheelView mYear, mMonth, mDay;
	private int firstYear;

	/** Stretches the window to full width at the bottom. */
	protected void setBottomWindow() {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.BOTTOM;
		getWindow().setAttributes(lp);
	}

	/**
	 * Fills the date wheels of the layout with the years fromYear..toYear and turns them to the
	 * given date ("2016", "3" or "03", "7"); a missing date turns them to fromYear-01-01.
	 */
	protected void initDateWheels(int fromYear, int toYear, String year, String month, String day) {
		firstYear = fromYear;
		String[] years = new String[toYear - fromYear + 1];
		for (int i = 0; i < years.length; i++) {
			years[i] = (fromYear + i) + "年";
		}
		String[] months = new String[12];
		for (int i = 0; i < 12; i++) {
			months[i] = (i + 1) + "月";
		}
		mYear = (WheelView) findViewById(R.id.id_year);
		mMonth = (WheelView) findViewById(R.id.id_month);
		mDay = (WheelView) findViewById(R.id.id_day);
		mYear.setViewAdapter(new ArrayWheelAdapter<String>(this, years));
		mMonth.setViewAdapter(new ArrayWheelAdapter<String>(this, months));
		try {
			mYear.setCurrentItem(Integer.parseInt(year) - fromYear);
			mMonth.setCurrentItem(Integer.parseInt(month) - 1);
		} catch (NumberFormatException e) {
			// 没有传入日期
		}
		updateDays();
		try {
			mDay.setCurrentItem(Integer.parseInt(day) - 1);
		} catch (NumberFormatException e) {
			// 没有传入日期
		}
		mYear.addChangingListener(this);
		mMonth.addChangingListener(this);
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		updateDays();
	}

	// 按所选年月设置天数
	private void updateDays() {
		Calendar c = Calendar.getInstance();
		c.set(firstYear + mYear.getCurrentItem(), mMonth.getCurrentItem(), 1);
		String[] days = new String[c.getActualMaximum(Calendar.DAY_OF_MONTH)];
		for (int i = 0; i < days.length; i++) {
			days[i] = (i + 1) + "日";
		}
		mDay.setViewAdapter(new ArrayWheelAdapter<String>(this, days));
	}

	/**
	 * Shows the date wheels (activity_date_selected) under the title, turned to the caller's
	 * "month" and "day" in the given year; OK returns the date under resultKey with resultCode.
	 */
	protected void showDatePicker(String title, int fromYear, int toYear, String year, final String resultKey,
			final int resultCode) {
		setContentView(R.layout.activity_date_selected);
		setBottomWindow();
		((TextView) findViewById(R.id.tv_title)).setText(title);
		initDateWheels(fromYear, toYear, year, getIntent().getStringExtra("month"), getIntent().getStringExtra("day"));
		View.OnClickListener close = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.tv_ok)
					setResult(resultCode, new Intent().putExtra(resultKey, getSelectedDate()));
				finish();
			}
		};
		findViewById(R.id.tv_ok).setOnClickListener(close);
		findViewById(R.id.tv_cancel).setOnClickListener(close);
	}

	/** @return the date on the wheels as yyyy-MM-dd */
	protected String getSelectedDate() {
		return String.format("%04d-%02d-%02d", firstYear + mYear.getCurrentItem(),
				mMonth.getCurrentItem() + 1, mDay.getCurrentItem() + 1);
	}
}
