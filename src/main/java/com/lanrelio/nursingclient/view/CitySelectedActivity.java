/*
 * Sets up three linked wheels from fixed arrays: the district list depends on the current province
 * and city, and the city list on the province. The caller's extras give the starting indexes; a
 * change on the province or city wheel rebuilds the lists below it. OK returns the joined name and
 * the three indexes, and both buttons close the screen.
 */
package com.lanrelio.nursingclient.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lanrelio.nursingclient.R;
import com.lanrelio.nursingclient.adapter.ArrayWheelAdapter;

/**
 * Picks the service district on province/city/district wheels, starting from the caller's
 * "currentProvice"/"currentCity"/"currentDistrict"; returns the full name as "change01" (e.g.
 * 浙江省宁波市鄞州区) with those three indexes.
 */
public class CitySelectedActivity extends WheelViewActivity implements View.OnClickListener {
	// 服务区域：浙江省宁波市
	private static final String[] PROVINCES = { "浙江省" };
	/**
	 * Index order matches PROVINCES, and DISTRICTS is indexed by province, then city, so the three
	 * arrays must stay the same shape.
	 */
	private static final String[][] CITIES = { { "宁波市" } };
	private static final String[][][] DISTRICTS = { { { "海曙区", "江东区", "江北区", "北仑区", "镇海区",
			"鄞州区", "余姚市", "慈溪市", "奉化市", "宁海县", "象山县" } } };
	private WheelView mProvince, mCity, mDistrict;
	/**
	 * Sent back as the result code, not used to start anything.
	 */
	private int requestCode = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_selected);
		setBottomWindow();
		mProvince = (WheelView) findViewById(R.id.id_province);
		mCity = (WheelView) findViewById(R.id.id_city);
		mDistrict = (WheelView) findViewById(R.id.id_district);
		mProvince.setViewAdapter(new ArrayWheelAdapter<String>(this, PROVINCES));
		mProvince.setCurrentItem(getIntent().getIntExtra("currentProvice", 0));
		// Cities are built after the province index is set, and districts after the city index, so
		// each list matches the wheel above it.
		updateCities();
		mCity.setCurrentItem(getIntent().getIntExtra("currentCity", 0));
		updateDistricts();
		mDistrict.setCurrentItem(getIntent().getIntExtra("currentDistrict", 0));
		// Only the province and city wheels are watched, since changing the district changes no
		// other list.
		mProvince.addChangingListener(this);
		mCity.addChangingListener(this);
		findViewById(R.id.tv_ok).setOnClickListener(this);
		findViewById(R.id.tv_cancel).setOnClickListener(this);
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// A province change rebuilds cities first, so updateDistricts reads the new city list.
		if (wheel == mProvince) {
			updateCities();
		}
		updateDistricts();
	}

	private void updateCities() {
		mCity.setViewAdapter(new ArrayWheelAdapter<String>(this, CITIES[mProvince.getCurrentItem()]));
	}

	private void updateDistricts() {
		mDistrict.setViewAdapter(new ArrayWheelAdapter<String>(this,
				DISTRICTS[mProvince.getCurrentItem()][mCity.getCurrentItem()]));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_ok) {
			int p = mProvince.getCurrentItem(), c = mCity.getCurrentItem(), d = mDistrict.getCurrentItem();
			Intent intent = new Intent();
			// Example: indexes 0, 0, 5 give "浙江省" + "宁波市" + "鄞州区" = 浙江省宁波市鄞州区.
			intent.putExtra("change01", PROVINCES[p] + CITIES[p][c] + DISTRICTS[p][c][d]);
			intent.putExtra("currentProvice", p);
			intent.putExtra("currentCity", c);
			intent.putExtra("currentDistrict", d);
			setResult(requestCode, intent);
		}
		// Cancel finishes without setResult, so the caller gets RESULT_CANCELED and no extras.
		finish();
	}
}
