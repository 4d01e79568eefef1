/*
 * Shows a monthly bill split into three lists, qicai, ex and other, each with its own adapter and
 * container layout. setView builds in-memory sample rows and hands them to updatelistView.
 * updatelistView hides the container of any empty list, binds each ListView to its adapter, and
 * then stretches the ListView to its full content height so every row is laid out without the list
 * scrolling on its own. The orderInfo and billIndex extras are only logged.
 */
package com.lanrelio.nursingclient.controller;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrelio.nursingclient.BaseActivity;
import com.lanrelio.nursingclient.R;
import com.lanrelio.nursingclient.adapter.CheckExAdapter;
import com.lanrelio.nursingclient.adapter.CheckOtherAdapter;
import com.lanrelio.nursingclient.adapter.CheckQicaiAdapter;
import com.lanrelio.nursingclient.util.Trace;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckNoPayActivity extends BaseActivity implements
		View.OnClickListener {

	private LinearLayout back;
	
	private ListView qicai;
	private List<JSONObject> qicai_list;
	private CheckQicaiAdapter qicaiAdapter;

	private ListView ex;
	private List<JSONObject> ex_list;
	private CheckExAdapter exAdapter;

	private ListView other;
	private List<JSONObject> other_list;
	private CheckOtherAdapter otherAdapter;
	private LinearLayout qicai_lv, ex_lv,other_lv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, this,CheckNoPayActivity.class);
		setContentView(R.layout.check_no_pay);
		setView();
	}

	private void setView() {
		tvTitle = (TextView) findViewById(R.id.main_head_title);
		tvTitle.setText("月结账单");

		
		Trace.e("eeee--------     "+getIntent().getStringExtra("orderInfo"));
		Trace.e("eeee--------     "+getIntent().getStringExtra("billIndex"));
		
		back = (LinearLayout) findViewById(R.id.backLayout);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);

		qicai_lv = (LinearLayout) findViewById(R.id.qicai_lv);
		qicai = (ListView) findViewById(R.id.qicai);
		qicai_list = new ArrayList<JSONObject>();

		ex_lv = (LinearLayout) findViewById(R.id.ex_lv);
		ex = (ListView) findViewById(R.id.ex);
		ex_list = new ArrayList<JSONObject>();

		other_lv = (LinearLayout) findViewById(R.id.other_lv);
		other = (ListView) findViewById(R.id.other);
		other_list = new ArrayList<JSONObject>();

		// 模拟数据
		
		try {
			
			// The same two JSONObject instances go into both qicai_list and ex_list, so those
			// lists share their rows; other_list gets one separate row.
			JSONObject j=new JSONObject();
			j.put("name", "轮椅");
			j.put("count", "22");
			j.put("price", "22");
			j.put("date", "2015/04/03");
			qicai_list.add(j);
			ex_list.add(j);
			
			JSONObject j1=new JSONObject();
			j1.put("name", "轮椅");
			j1.put("count", "22");
			j1.put("price", "22");
			j1.put("date", "2015/04/03");
			qicai_list.add(j1);
			ex_list.add(j1);
	
			JSONObject p=new JSONObject();
			p.put("name", "违约金");
			p.put("money", "5555");
			p.put("date", "2013/04/05");
			p.put("other", "订单提前终止");
			other_list.add(p);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// updatelistView replaces the fields with the lists passed in, so the adapters and the
		// fields refer to the same list objects.
		updatelistView(qicai_list, ex_list, other_list);
	}

	private void updatelistView(List<JSONObject> qicai_list2,
			List<JSONObject> ex_list2, List<JSONObject> other_list2) {
		this.qicai_list = qicai_list2;
		this.ex_list = ex_list2;
		this.other_list = other_list2;

		// Empty sections are only ever hidden here, never made visible again; with the sample data
		// none is empty.
		if (qicai_list2.size() == 0) {
			qicai_lv.setVisibility(View.GONE);
		}
		if (ex_list2.size() == 0) {
			ex_lv.setVisibility(View.GONE);
		}
		if (other_list2.size() == 0) {
			other_lv.setVisibility(View.GONE);
		}

		qicaiAdapter = new CheckQicaiAdapter(CheckNoPayActivity.this,
				qicai_list2, qicai);
		// Each adapter has to be set before sizing, because setListViewHeightBasedOnChildren reads
		// it back from the ListView and does nothing while it is null.
		qicai.setAdapter(qicaiAdapter);
		setListViewHeightBasedOnChildren(qicai);

		exAdapter = new CheckExAdapter(CheckNoPayActivity.this, ex_list2, ex);
		ex.setAdapter(exAdapter);
		setListViewHeightBasedOnChildren(ex);

		otherAdapter = new CheckOtherAdapter(CheckNoPayActivity.this,
				other_list2, other);
		other.setAdapter(otherAdapter);
		setListViewHeightBasedOnChildren(other);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backLayout:
			finish();
			break;
		}
	}

	/**
	 * Sets a ListView's layout height to the sum of its measured rows plus dividers, so it shows
	 * every row at once instead of scrolling.
	 */
	private void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			// pre-condition
			return;
		}

		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
			// Each row is inflated fresh with a null convertView, so the measurement does not
			// depend on recycled views.
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows, hence count - 1: two 80 px rows with a 2 px divider give
		// 80 + 80 + 2 = 162 px.
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}
}
