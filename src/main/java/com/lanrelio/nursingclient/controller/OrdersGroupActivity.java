/*
 * Hosts three tab headers (current orders, history orders, bill center) above one container. The
 * chosen child activity's window is embedded into that container through the LocalActivityManager.
 * Each click clears the container, resets all headers to the unselected style, highlights the
 * clicked one, and starts its child activity under a fixed id. The current-orders tab is loaded
 * during setup by calling onClick directly. Results delivered to this group are forwarded only
 * when the current child is UnservicedOrderActivity.
 */
package com.lanrelio.nursingclient.controller;

import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrelio.nursingclient.R;

/**
 * ActivityGroup -- 当前订单，历史订单，账单中心
 */
public class OrdersGroupActivity extends ActivityGroup implements OnClickListener {

	/**
	 * ActivityGroup的父类布局，用于加载子类Activity的布局<br>
	 * 会不停地改变该容器的内容(采用子Activity来改变)
	 */

	public static LinearLayout groupContent;
	/** 当前订单 */
	private TextView currentOrders;
	/** 历史订单 */
	private TextView historyOrders;
	/** 账单中心 */
	private TextView billsCenter;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before setView, which looks up the header views and the container
		// in it.
		setContentView(R.layout.orders_group);

		setView();
		setListeners();
	}

	private void setView() {
		((TextView) findViewById(R.id.main_head_title)).setText("订单");

		currentOrders = (TextView) findViewById(R.id.mOrdersGroupCurrent);
		historyOrders = (TextView) findViewById(R.id.mOrdersGroupHistory);
		billsCenter = (TextView) findViewById(R.id.mOrdersGroupBillCenter);

		groupContent = (LinearLayout) findViewById(R.id.group_content);

		// These initial colors mark current orders as selected; the onClick call below then
		// applies the full selected style, including backgrounds.
		currentOrders.setText("当前订单");
		currentOrders.setTextColor(Color.parseColor("#ffffff"));

		historyOrders.setText("历史订单");
		historyOrders.setTextColor(Color.parseColor("#1d458b"));

		billsCenter.setText("账单中心");
		billsCenter.setTextColor(Color.parseColor("#1d458b"));

		// 当前订单界面响应
		currentOrders.setOnClickListener(this);
		// onClick only reads the view id and the fields assigned above, so it can run before the
		// other two listeners are attached.
		onClick(currentOrders); // 默认

		// 历史订单界面响应
		historyOrders.setOnClickListener(this);
		// 账单中心界面响应
		billsCenter.setOnClickListener(this);
	}

	private void setListeners() {
	}

	@Override
	public void onClick(View v) {
		// 每次点击的时候都先清空LinearLayout.group_content再更新
		groupContent.removeAllViews();

		String activityId;
		switch (v.getId()) {
		// 当前订单
		case R.id.mOrdersGroupCurrent:
			// All headers are reset before the clicked one is styled, so exactly one header looks
			// selected after any click.
			cleanHeadView();
			currentOrders.setTextColor(Color.parseColor("#ffffff"));
			currentOrders.setBackgroundResource(R.drawable.bg_textblue);

			Intent intent = new Intent(this, UnservicedOrderActivity.class);
			intent.putExtra("isFromMain", true);
			activityId = "CurrentOrdersActivity";
			// Starting under a fixed id means a child already running under that id with an equal
			// intent is brought back rather than recreated.
			Window window = getLocalActivityManager().startActivity(activityId, intent);
			// The child's decor view fills the container; FILL_PARENT is the older name for
			// MATCH_PARENT.
			groupContent.addView(window.getDecorView(), ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			break;
		// 历史订单
		case R.id.mOrdersGroupHistory:
			cleanHeadView();
			historyOrders.setTextColor(Color.parseColor("#ffffff"));
			historyOrders.setBackgroundResource(R.drawable.bg_textblue);

			Intent intent2 = new Intent(this, HistoryOrderActivity.class);
			activityId = "HomeHistoryOrderActivity";
			intent2.putExtra("isFromMain", true);// 父activity传递消息给主页面
			Window window2 = getLocalActivityManager().startActivity(activityId, intent2);
			groupContent.addView(window2.getDecorView(), ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			break;
		// 账单中心
		case R.id.mOrdersGroupBillCenter:
			cleanHeadView();
			billsCenter.setTextColor(Color.parseColor("#ffffff"));
			billsCenter.setBackgroundResource(R.drawable.bg_textblue);

			Intent intent3 = new Intent(this, CashesActivity.class);
			activityId = "CashesActivityActivity";
			Window window3 = getLocalActivityManager().startActivity(activityId, intent3);
			groupContent.addView(window3.getDecorView(), ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			break;
		}
	}

	/** 重置顶部按钮的背景 */
	private void cleanHeadView() {
		// Unselected style: the unselected text color on the bg_textrou background, applied to all
		// three headers.
		currentOrders.setTextColor(Color.parseColor("#1d458b"));
		currentOrders.setBackgroundResource(R.drawable.bg_textrou);

		historyOrders.setTextColor(Color.parseColor("#1d458b"));
		historyOrders.setBackgroundResource(R.drawable.bg_textrou);

		billsCenter.setTextColor(Color.parseColor("#1d458b"));
		billsCenter.setBackgroundResource(R.drawable.bg_textrou);
	}

	/** 将返回结果转交给当前订单子Activity */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only the current-orders tab takes the result; the other tabs reload in onResume.
		if (getLocalActivityManager().getCurrentActivity() instanceof UnservicedOrderActivity)
			((UnservicedOrderActivity) getLocalActivityManager().getCurrentActivity()).onChildActivityResult(requestCode, resultCode, data);
	}

}
