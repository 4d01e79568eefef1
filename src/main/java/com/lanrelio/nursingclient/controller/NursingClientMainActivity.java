/*
 * Hosts the app's three main pages inside one ActivityGroup window, switching them from a bottom
 * bar of three LinearLayouts. A bar click goes to onClick, which resets every bar with
 * setUnseleted, highlights the chosen one, starts its child activity through the
 * LocalActivityManager and puts that activity's decor view into groupContent. onCreate also
 * toggles the shared location client held by the GlobalBuffer application, using its mIs flag, and
 * onDestroy stops it. Push handling follows the activity's resume and pause, and two back presses
 * within 2000 ms exit the app.
 */
package com.lanrelio.nursingclient.controller;

import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lanrelio.nursingclient.AppManager;
import com.lanrelio.nursingclient.R;
import com.lanrelio.nursingclient.dialog.BaseDialog;
import com.lanrelio.nursingclient.jpush.JPushClient;
import com.lanrelio.nursingclient.util.UIHelper;

/**
 * 程序主页面 拥有下面的tab bar，使用activitygroup进行切换。
 */

public class NursingClientMainActivity extends ActivityGroup implements
		OnClickListener {

	public Context context;

	// 左部bar文本布局
	public static LinearLayout llbar1c;
	// 右部bar文本布局
	public static LinearLayout llbar4c;

	// 得到左部bar容器
	public static LinearLayout llbar1;
	// 中部bar容器
	public static LinearLayout llbar3;
	// 得到右部bar容器
	public static LinearLayout llbar4;
	// 内容部分容器
	public static LinearLayout groupContent;

	// 定位客户端
	public LocationClient mLocClient;
	/**
	 * Application object shared between activities; its mIs flag records whether location updates
	 * are running, and mLc receives this activity's client.
	 */
	GlobalBuffer appContext;
	SharedPreferences preferences;
	// 得到左部bar文字
	private TextView tvbar1;
	// 中部bar文字
	private TextView tvbar3;
	// 得到右部部bar文字
	private TextView tvbar4;

	
	// 左部bar图标
	private ImageView ivbar1;
	// 中部bar图标
	private ImageView ivbar3;
	// 右部bar图标
	private ImageView ivbar4;

	// 标记是否第一次加载
	private Boolean isFirst = true; 
	
	private Button btnRightO;

	/**
	 * 三个bar按钮的集合
	 */
	public LinearLayout[] linear_btn = new LinearLayout[3];

	/**
	 * fromId is set by onClick to 2, 0 or 3 for the middle, left and right bars.
	 */
	private int toId = 0;
	private int fromId = 0;
	private static Boolean isExit = false;
	private static Boolean hasTask = false;
	private ImageView moveBackground;
	/**
	 * Width of one bar slot, which startAnimation multiplies by a bar index to get an x offset.
	 */
	private int btnWidth = 96;
	private int btnHeight = 48;
	float runHeight = 0;

	private BroadcastReceiver messageReceiver = null;

	// 是否新消息广播
	private boolean isNotifySetting = false;
	private boolean isNotifyDealRecord = false;
	private boolean isNotifyMiChat = false;
	private boolean isNotifyFriendList = false;
	/**
	 * Holds the most recently created instance, assigned at the end of onCreate.
	 */
	private static NursingClientMainActivity mainActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.wonders_group);
		context = this;
		appContext = (GlobalBuffer) context.getApplicationContext();
		// init must run before setEvent and before the first onClick, because both use the views
		// and linear_btn entries it fills.
		init();
		setEvent();

		// With the toFirst extra the page opens on linear_btn[0], the middle homepage bar;
		// otherwise it opens on linear_btn[1], the left orders bar.
		if (getIntent().getBooleanExtra("toFirst", false)) {
			onClick(linear_btn[0]);
		} else {
			onClick(linear_btn[1]);
		}

		// 如果定位没有打开
		if (!appContext.mIs) {
			// 打开定位
			setLocationOption();
			// 开启定位
			mLocClient.start();
			appContext.mIs = true;
		} else {
			// When mIs is already true, the client is stopped instead of started and the flag is
			// cleared, so creating this activity alternates location on and off.
			mLocClient.stop();
			appContext.mIs = false;
		}
		mainActivity = this;
		
		  // Gets the push client instance, which onBackPressed later uses to stop push.
		  JPushClient.getInstance();
		  IntentFilter iFilter = new IntentFilter();
		  
		  iFilter.addAction("permission check error");
		  iFilter.addAction("network error");
	}

	@Override
	protected void onNewIntent(Intent intent) {

		// The from extra picks the page after returning here: GetOrderSuccessActivity opens the
		// middle bar, while OrdersPayActivity and WillPayActivity open the left bar.
		if (intent.hasExtra("from")
				&& intent.getStringExtra("from").equals(
						"GetOrderSuccessActivity")) {
			onClick(llbar3);
		}
		if (intent.hasExtra("from")
				&& intent.getStringExtra("from").equals(
						"OrdersPayActivity")) {
			onClick(llbar1);
		}
		if (intent.hasExtra("from")
				&& intent.getStringExtra("from").equals(
						"WillPayActivity")) {
			onClick(llbar1);
		}

		super.onNewIntent(intent);
	}

	@Override
	protected void onResume() {
		
		super.onResume();
		JPushInterface.onResume(this);

	};

	@Override
	protected void onPause() {
		
		// Push is told about the pause before the framework's own pause handling, mirroring
		// onResume, which reports after it.
		JPushInterface.onPause(this);
		super.onPause();
		
	}
	/**
	 * 初始化控件
	 */
	private void init() {
		// 得到left bar中的控件
		groupContent = (LinearLayout) findViewById(R.id.group_content);
		// 得到左部bar
		llbar1 = (LinearLayout) findViewById(R.id.ll_bar1);
		// 得到中部bar
		llbar3 = (LinearLayout) findViewById(R.id.ll_bar3);
		// 得到右部bar
		llbar4 = (LinearLayout) findViewById(R.id.ll_bar4);

		// 得到左部bar文本布局
		llbar1c = (LinearLayout) findViewById(R.id.ll_bar1_c);
		// 得到右部bar文本布局
		llbar4c = (LinearLayout) findViewById(R.id.ll_bar4_c);

		// 得到左部bar文本
		tvbar1 = (TextView) findViewById(R.id.tv_bar1);
		// 得到中部bar文本
		tvbar3 = (TextView) findViewById(R.id.tv_bar3);
		// 得到右部bar文本
		tvbar4 = (TextView) findViewById(R.id.tv_bar4);

		// 得到左部bar图标
		ivbar1 = (ImageView) findViewById(R.id.iv_bar1);
		// 得到中部bar图标
		ivbar3 = (ImageView) findViewById(R.id.iv_bar3);
		// 得到右部bar图标
		ivbar4 = (ImageView) findViewById(R.id.iv_bar4);

		// Array order differs from screen order: index 0 is the middle bar, 1 the left bar and 2
		// the right bar.
		linear_btn[0] = llbar3;
		linear_btn[1] = llbar1;
		linear_btn[2] = llbar4;

		// 定位
		mLocClient = appContext.mLocationClient;
		// Publishes the same client on the application so other code can reach it through mLc.
		appContext.mLc = mLocClient;

	}
	
	/**
	 * 设置事件监听
	 */
	private void setEvent() {
		
		// 左部bar监听
		llbar1.setOnClickListener(this);
		// 中部bar监听
		llbar3.setOnClickListener(this);
		// 右部bar监听
		llbar4.setOnClickListener(this);
	}

	
	@Override
	public void onClick(View v) {
		// The content area is cleared first so it only ever holds one child decor view; a click
		// from a view with any other id leaves it empty.
		groupContent.removeAllViews();
		Intent intent = null;
		String tag = "";
		Window subActivity;
		switch (v.getId()) {
		case R.id.ll_bar3:
			fromId = 2;
			// Every bar is reset before this one is highlighted, so only one bar looks selected.
			setUnseleted();
			ivbar3.setImageResource(R.drawable.order_selected);
			llbar3.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.main_btn_bg));
			tvbar3.setTextColor(Color.WHITE);

			intent = new Intent(this, HomepageActivity.class);
			tag = "HomepageActivity";
			// The tag is the id under which the LocalActivityManager tracks this child activity.
			subActivity = getLocalActivityManager().startActivity(
					tag, intent);
			groupContent.addView(subActivity.getDecorView(),
					LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT);
			break;
		// 左部bar监听
		case R.id.ll_bar1:
			fromId = 0;
			setUnseleted();
			ivbar1.setImageResource(R.drawable.accept_order_selected);
			llbar1.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.main_btn_bg));
			tvbar1.setTextColor(Color.WHITE);

			intent = new Intent(this, OrdersGroupActivity.class);
			tag = "OrdersGroupActivity";

			subActivity = getLocalActivityManager().startActivity(
					tag, intent);
			groupContent.addView(subActivity.getDecorView(),
					LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT);
			break;
		case R.id.ll_bar4:
			fromId = 3;
			setUnseleted();
			ivbar4.setImageResource(R.drawable.mine_selected);
			llbar4.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.main_btn_bg));
			tvbar4.setTextColor(Color.WHITE);

			intent = new Intent(this, MineActivity.class);
			// This tag does not follow the class name, unlike the other two cases.
			tag = "UserCenter";

			subActivity = getLocalActivityManager().startActivity(
					tag, intent);
			groupContent.addView(subActivity.getDecorView(),
					LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT);
			break;
		default:
			break;
		}
	}

	// 取消所有按钮的选择状态
	public void setUnseleted() {
		// Restores the normal icon and black text on all three bars; a background resource of 0
		// removes the bar background.
		ivbar1.setImageResource(R.drawable.accept_order_normal);
		llbar1.setBackgroundResource(0);
		tvbar1.setTextColor(Color.BLACK);

		ivbar3.setImageResource(R.drawable.order_normal);
		llbar3.setBackgroundResource(0);
		tvbar3.setTextColor(Color.BLACK);

		ivbar4.setImageResource(R.drawable.mine_normal);
		llbar4.setBackgroundResource(0);
		tvbar4.setTextColor(Color.BLACK);
	}

	// 开始移动背景动画
	public void startAnimation(final int fromID, final int toID,
			final int dtime) {
		// Moves the highlight image from bar index fromID to toID over dtime milliseconds, then
		// plays a pulse at the target before handing the highlight to that bar.
		linear_btn[fromID].setBackgroundDrawable(null);
		moveBackground.getBackground().setAlpha(222);
		// The x offset is index times btnWidth, so going from index 0 to 2 with a width of 96
		// slides from x 0 to x 192 at a fixed y of runHeight.
		final TranslateAnimation ta = new TranslateAnimation(
				Animation.ABSOLUTE, fromID * btnWidth, Animation.ABSOLUTE,
				toID * btnWidth, Animation.ABSOLUTE, runHeight,
				Animation.ABSOLUTE, runHeight);
		ta.setDuration(dtime);
		ta.setFillAfter(true);
		ta.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				// Second phase: the translate stays at the target x, keeping the image in place
				// while the set scales and fades it.
				TranslateAnimation ta = new TranslateAnimation(
						Animation.ABSOLUTE, toID * btnWidth,
						Animation.ABSOLUTE, toID * btnWidth,
						Animation.ABSOLUTE, runHeight, Animation.ABSOLUTE,
						runHeight);
				ta.setDuration(dtime);
				ScaleAnimation sa = new ScaleAnimation(1, 1.1f, 1, 1.1f,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				sa.setDuration(dtime / 2);
				ScaleAnimation sa2 = new ScaleAnimation(1.1f, 0.9f, 1.1f,
						0.9f, Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				// sa grows to 1.1 in the first half and sa2 starts at the midpoint and shrinks to
				// 0.9; with dtime 400 each half lasts 200 ms, while the alpha runs the full 400 ms
				// from 0.8 to 0.2.
				sa2.setStartOffset(dtime / 2);
				sa2.setDuration(dtime / 2);
				AlphaAnimation aa = new AlphaAnimation(0.8f, 0.2f);
				aa.setDuration(dtime);

				// Passing true makes all animations in the set share one interpolator.
				AnimationSet as = new AnimationSet(true);
				as.addAnimation(aa);
				as.addAnimation(sa2);
				as.addAnimation(sa);

				as.addAnimation(ta);
				as.setFillAfter(true);
				moveBackground.startAnimation(as);

				as.setAnimationListener(new AnimationListener() {
					public void onAnimationStart(Animation animation) {

					}

					public void onAnimationRepeat(Animation animation) {
					}

					public void onAnimationEnd(Animation animation) {
						// Once the pulse ends, the moving image is made fully transparent and the
						// target bar shows its own selected background.
						moveBackground.getBackground().setAlpha(0);
						linear_btn[toID]
								.setBackgroundDrawable(getResources()
										.getDrawable(
												R.drawable.btm_selectitem));
					}
				});
			}
		});
		moveBackground.startAnimation(ta);
	}

	private long exitTime = 0;

	@Override
	public void onBackPressed() {
		// The first press, or any press more than 2000 ms after the last one, only shows a toast
		// and records the time; a second press within 2000 ms exits the app, stops push and
		// finishes this activity.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
            UIHelper.showMyToast(this, "再按一次退出程序");
            exitTime = System.currentTimeMillis();
        } else {
        	AppManager.getAppManager().AppExit(this);
            JPushClient.getInstance().stopPush();
            this.finish();
        }
	}

	/**
	 * 释放定位服务
	 */
	@Override
	protected void onDestroy() {
		// 关闭定位服务
		mLocClient.stop();
		// Clearing the flag lets the next onCreate start location again.
		appContext.mIs = false;
		super.onDestroy();
	}

	/**
	 * 打开定位服务
	 */
	private void setLocationOption() {

		// Must run before mLocClient.start in onCreate so the client starts with these options:
		// GPS on, the given coordinate type and full address information.
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setProdName("com.baidu.location.service_v2.9");
		option.setAddrType("all");
		// Asks the client for a fresh location every 5000 ms instead of a single result.
		option.setScanSpan(5000);
		mLocClient.setLocOption(option);
	}

	/**
	 * 网络警告
	 */
	private void showNetWarning() {
		// 得到加载view
		LayoutInflater factory = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = factory.inflate(R.layout.only_text, null);

		final BaseDialog dialog = new BaseDialog(this, view);
		dialog.show();
		dialog.setDialogTitle("网络不可用");

		dialog.buttonOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Above API level 13 the OK button opens the general settings screen; otherwise it
				// opens the wireless settings screen.
				if (Build.VERSION.SDK_INT > 13) {
					// 3.2以上打开设置界面
					startActivityForResult(
							new Intent(android.provider.Settings.ACTION_SETTINGS),
							0);
				} else {
					// 3.2以下打开设置界面
					startActivityForResult(
							new Intent(
									android.provider.Settings.ACTION_WIRELESS_SETTINGS),
							0);
				}
				// The dialog is dismissed right after launching settings, so it is not shown again
				// on return.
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
 
}
