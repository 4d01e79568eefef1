/*
 * Landing screen shown on launch: on creation it checks connectivity once and, if online and the
 * application's isCheckUp flag is set, starts a version check; if offline it shows a dialog whose
 * OK button opens the system wireless settings. It then routes the three image buttons through
 * onClick, which opens the main activity with a "toFirst" flag, or the booking flow (going through
 * login first when no valid user id is stored).
 */
package com.lanrelio.nursingclient.controller;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;

import com.lanrelio.nursingclient.BaseActivity;
import com.lanrelio.nursingclient.R;
import com.lanrelio.nursingclient.dialog.BaseDialog;
import com.lanrelio.nursingclient.util.TextUntil;
import com.lanrelio.nursingclient.util.UIHelper;

public class TransitActivity extends BaseActivity implements OnClickListener{
	
	private ImageButton know,subscribe,orders;//查看，预约，订单
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState,this,TransitActivity.class);
		
		setContentView(R.layout.transit);
		
		// The cast requires the application class to be GlobalBuffer, or a ClassCastException is
		// thrown here.
		GlobalBuffer appContext = (GlobalBuffer)getApplicationContext(); 
		final boolean isConnected = GlobalBuffer.mInstance.ifConnectNetWork();
		// 网络连接判断
		if (isConnected) {
			if (appContext.isCheckUp()) // 检查新版本
			{
				UIHelper.CheckVersion(this, -1);
			}
		} else {
			final LayoutInflater layoutInflater = ((LayoutInflater)this.
					getSystemService(LAYOUT_INFLATER_SERVICE));
			final View dialogView = layoutInflater.inflate(R.layout.only_text, null);		
			final BaseDialog dialog = new BaseDialog(TransitActivity.this, dialogView);
			dialog.show();
			dialog.setDialogTitle("网络不可用");
			dialog.buttonOk.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// 无网络状态下直接转到网络设置界面
					startActivityForResult(new Intent(
							Settings.ACTION_WIRELESS_SETTINGS), 0);
					dialog.dismiss();
				}
			});
			
			dialog.buttonCancel.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
		
		// This runs after either network branch, so the buttons get their listeners whether or not
		// the offline dialog was shown.
		know=(ImageButton) this.findViewById(R.id.transit_know);
		subscribe=(ImageButton) this.findViewById(R.id.transit_subscribe);
		orders=(ImageButton) this.findViewById(R.id.transit_orders);
		know.setOnClickListener(this);
		subscribe.setOnClickListener(this);
		orders.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
			
		getMenuInflater().inflate(R.menu.transit, menu);
		// Returning true lets Android display the inflated menu.
		return true;
	}

	@Override
	public void onClick(View v) {
		
		// There is no default case, so clicks from any other view are ignored.
		switch(v.getId()){
		
			case R.id.transit_know:{
				Intent intent=new Intent(TransitActivity.this, NursingClientMainActivity.class);
				// The know and orders buttons open the same activity; only this boolean differs,
				// true here and false for orders.
				intent.putExtra("toFirst",true);
				startActivity(intent);
				break;
			}
			case R.id.transit_subscribe:{
				// 已登录则进入预约，否则先登录
				if (TextUntil.isValidate(GlobalBuffer.userId)) {
					Intent intent = new Intent(this, OldBasicActivity.class);
					// The flag is set before starting the booking screen, and only on the
					// logged-in path.
					GlobalBuffer.isUpdateMine = true;
					startActivity(intent);
				} else {
					Intent intent = new Intent(this, LoginActivity.class);
					// The isFromOrder extra tells the login screen it was reached from the booking
					// button.
					intent.putExtra("isFromOrder", true);
					startActivity(intent);
				}
				break;
			}
			case R.id.transit_orders:{
				Intent intent=new Intent(TransitActivity.this, NursingClientMainActivity.class);
				intent.putExtra("toFirst",false);
				startActivity(intent);
				break;
			}
		
		
		}
		
	}

}
