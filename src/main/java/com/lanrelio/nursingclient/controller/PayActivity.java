/*
 * Lets the user choose between balance payment and offline payment, shown as two selector icons
 * kept opposite to each other. Confirming either reports success or opens the offline payment
 * screen. isBalancePay starts false, and the icons start as the layout defines them until the
 * first tap. The charge image opens RechangeActivity.
 */
package com.lanrelio.nursingclient.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrelio.nursingclient.BaseActivity;
import com.lanrelio.nursingclient.R;
import com.lanrelio.nursingclient.util.DialogTool;

public class PayActivity extends BaseActivity implements View.OnClickListener {
	private ImageView mPayChargeImg;
	private boolean isCoupon = true;
	private ImageView mPayCouponSelect;
	private String careName;
	private String selectIdValue;
	private String oldInfo;
	private ImageView mPayBalanceImage;
	private ImageView mPayOutLineSelect;
	/** 是否是余额支付，为 false 则是线下支付 */
	private boolean isBalancePay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, this, PayActivity.class);
		setContentView(R.layout.activity_pay);
		init();
	}

	private void init() {
		setBodyView();
	}

	private void setBodyView() {
		btnBack = (LinearLayout) findViewById(R.id.backLayout);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.main_head_title);
		tvTitle.setText("支付");

		mPayBalanceImage = (ImageView) findViewById(R.id.mPayBalanceImage);
		mPayOutLineSelect = (ImageView) findViewById(R.id.mPayOutLineSelect);

		findViewById(R.id.mPayBalanceLayout).setOnClickListener(this);
		findViewById(R.id.mPayOutLineLayout).setOnClickListener(this);
		findViewById(R.id.mPayCommitBtn).setOnClickListener(this);
		findViewById(R.id.mPayChargeImg).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both rows run the same toggle. Tapping the balance row while balance is already chosen
		// switches to offline, and tapping either row always swaps the two icons.
		case R.id.mPayBalanceLayout:
			if (isBalancePay) {
				isBalancePay = false;
				mPayBalanceImage.setImageResource(R.drawable.icon_unselected);
				mPayOutLineSelect.setImageResource(R.drawable.icon_selected);
			} else {
				isBalancePay = true;
				mPayBalanceImage.setImageResource(R.drawable.icon_selected);
				mPayOutLineSelect.setImageResource(R.drawable.icon_unselected);
			}
			break;
		case R.id.mPayOutLineLayout:
			if (isBalancePay) {
				isBalancePay = false;
				mPayBalanceImage.setImageResource(R.drawable.icon_unselected);
				mPayOutLineSelect.setImageResource(R.drawable.icon_selected);
			} else {
				isBalancePay = true;
				mPayBalanceImage.setImageResource(R.drawable.icon_selected);
				mPayOutLineSelect.setImageResource(R.drawable.icon_unselected);
			}
			break;
		case R.id.mPayChargeImg:
			Intent payIntent = new Intent(this, RechangeActivity.class);
			startActivity(payIntent);
			break;
		case R.id.mPayCommitBtn:
			// Balance payment only shows a success alert and closes the screen. Offline payment
			// opens PayOfflineActivity and keeps this screen open.
			if (isBalancePay) {
				DialogTool.showAlterDialog(this, "支付成功");
				finish();
			} else {
				payIntent = new Intent(this, PayOfflineActivity.class);
				startActivity(payIntent);
			}
			break;
		case R.id.backLayout:
			finish();
			break;
		default:
			break;
		}
	}
}
