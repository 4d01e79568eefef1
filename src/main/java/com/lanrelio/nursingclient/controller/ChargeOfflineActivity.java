/*
 * Shows the offline top-up screen: onCreate hands itself and its class to BaseActivity, inflates
 * the layout, and init sets up the header, where a tap on the back layout finishes the activity.
 */
package com.lanrelio.nursingclient.controller;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrelio.nursingclient.BaseActivity;
import com.lanrelio.nursingclient.R;

public class ChargeOfflineActivity extends BaseActivity implements View.OnClickListener{

	private String careName;
	private String selectIdValue;
	private String oldInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,this,ChargeOfflineActivity.class);
		setContentView(R.layout.charge_offline);
	
		init();
	
	}

	private void init() {
		setBodyView();
	}
	/**设置布局*/
	private void setBodyView() {
		btnBack = (LinearLayout) findViewById(R.id.backLayout);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.main_head_title);
		tvTitle.setText("线下充值");
		
	}

	@Override
	public void onClick(View v) {
		// Only the back layout registers this listener here, so every other id falls through with
		// no action.
		switch (v.getId()) {
		case R.id.backLayout:
			finish();
			break;
		}
	}


}
