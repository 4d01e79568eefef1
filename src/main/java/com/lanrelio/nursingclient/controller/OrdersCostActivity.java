/*
 * Lists an order's bills, one row per bill, taken from the billList array inside the orderInfo
 * JSON in the launching intent. Each row shows either a deposit line or a monthly-bill line, with
 * its amount and translated pay status. Each row also has a button that opens the matching payment
 * screen: CheckHandselPayActivity for the deposit, MothPayActivity for a monthly bill. The parsed
 * order object jo is kept in a field so both button handlers can pass the whole order along. The
 * adapter reads the same list of bill objects the activity filled.
 */
package com.lanrelio.nursingclient.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrelio.nursingclient.BaseActivity;
import com.lanrelio.nursingclient.R;
import com.lanrelio.nursingclient.util.StringUtils;
import com.lanrelio.nursingclient.util.TextUntil;
import com.lanrelio.nursingclient.util.Trace;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @描述：费用详情
 * 
 */
public class OrdersCostActivity extends BaseActivity implements OnClickListener {
	/** 返回 */
	private LinearLayout back;
	private ListView cost_list;
	/**
	 * Whole parsed orderInfo, read later by the pay button handlers. It stays null when the extra
	 * is rejected or fails to parse; the bill list is then empty, so no handler is built.
	 */
	private JSONObject jo;
	// 订单编号
	private String orderIdString;
	/**
	 * Bills kept in billList order, so a row position equals that bill's index in jo's billList.
	 */
	private List<JSONObject> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, this, OrdersCostActivity.class);
		setContentView(R.layout.orders_cost);
		setView();
	}

	private void setView() {
		tvTitle = (TextView) findViewById(R.id.main_head_title);
		tvTitle.setText("全部订单");
		back = (LinearLayout) findViewById(R.id.backLayout);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);

		cost_list = (ListView) findViewById(R.id.cost_list);

		orderIdString = getIntent().getStringExtra("orderId");

		list = new ArrayList<JSONObject>();
		// When TextUntil.isValidate rejects the orderInfo extra, nothing is parsed and the
		// ListView shows no rows.
		if (TextUntil.isValidate(getIntent().getStringExtra("orderInfo"))) {
			Trace.e("ordercost--------------    " + getIntent().getStringExtra("orderInfo"));
			try {

				jo = new JSONObject(getIntent().getStringExtra("orderInfo"));// 订单详情json数据

				// getJSONArray throws JSONException if billList is missing or not an array, which
				// leaves the list empty while jo is already set.
				JSONArray jsonArray = jo.getJSONArray("billList");// 账单集合，获得 定金和月账单

				for (int i = 0; i < jsonArray.length(); i++) {
					list.add((JSONObject) jsonArray.get(i));
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		cost_list.setAdapter(new OrderCostApater(this, list, cost_list));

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
	 * Binds each bill object to a recycled row layout, with the row's views cached in a ViewHolder
	 * stored in the row's tag.
	 */
	public class OrderCostApater extends BaseAdapter {

		private Context context;
		private List<JSONObject> list;
		@SuppressWarnings("unused")
		private ListView cost_list;
		private LayoutInflater inflater;
		/**
		 * Holds the row currently being bound. It is reassigned at the start of every getView
		 * call, so it only means something within one call.
		 */
		private ViewHolder viewHolder;

		// 构造方法
		public OrderCostApater(Context context, List<JSONObject> list, ListView cost_list) {
			this.context = context;
			this.list = list;
			this.cost_list = cost_list;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				viewHolder = new ViewHolder();

				convertView = inflater.inflate(R.layout.cost_detail, null);
				viewHolder.mBillItemOneContent = (TextView) convertView.findViewById(R.id.mBillItemOneContent);
				viewHolder.mBillItemOnePayBtn = (TextView) convertView.findViewById(R.id.mBillItemOnePayBtn);
				viewHolder.cost_line = convertView.findViewById(R.id.cost_line);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// The divider is hidden on the last row only. It is set both ways because a recycled
			// row keeps its previous visibility.
			if (position == getCount() - 1) {
				viewHolder.cost_line.setVisibility(View.GONE);
			} else {
				viewHolder.cost_line.setVisibility(View.VISIBLE);
			}

			JSONObject firstObject = (JSONObject) getItem(position);
			// Rows whose object is null or empty skip all binding below.
			if (firstObject != null && firstObject.length() > 0) {
				// The bill name picks the row type. The deposit name gives text like "定金
				// 500元(status)", with status translated by StringUtils; any other name is shown as
				// a monthly bill.
				if ("定金".equals(firstObject.optString("billname"))) {
					viewHolder.mBillItemOneContent.setText("定金  " + firstObject.optString("totalpay") + "元" + "(" + StringUtils.translateBillPayType(firstObject.optString("paystatus")) + ")");
					viewHolder.mBillItemOnePayBtn.setVisibility(View.VISIBLE);
					// 定金的点击事件
					viewHolder.mBillItemOnePayBtn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent monthPayIntent = new Intent(OrdersCostActivity.this, CheckHandselPayActivity.class);
							// The deposit screen receives the whole order JSON rather than just
							// this bill.
							monthPayIntent.putExtra("orderInfo", jo.toString());
							monthPayIntent.putExtra("billIndex ", 0);
							Trace.e("BILL_URL       ordercost----------------0      " + jo.toString());
							startActivity(monthPayIntent);
						}
					});

				} else {
					// 显示月账单支付
					viewHolder.mBillItemOneContent.setText(buildBillContent(firstObject.optString("monthday"), firstObject.optString("totalpay"), firstObject.optString("paystatus")));
					viewHolder.mBillItemOnePayBtn.setVisibility(View.VISIBLE);
					// 月账单的点击事件
					viewHolder.mBillItemOnePayBtn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent monthPayIntent = new Intent(OrdersCostActivity.this, MothPayActivity.class);
							// Monthly payment data travels as one JSON string holding the whole
							// order and this row's position, which is the bill's index in
							// billList.
							JSONObject json = new JSONObject();
							try {
								json.put("orderInfo", jo.toString());
								json.put("billIndex", position);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							monthPayIntent.putExtra("json", json.toString());
							startActivity(monthPayIntent);
						}
					});
				}
				// The button label follows paystatus: "02" sets the view label and "01" the pay
				// label. Any other code keeps the label the layout or a recycled row already had.
				if (firstObject.optString("paystatus").equals("02")) {
					viewHolder.mBillItemOnePayBtn.setText("查看");
				} else if (firstObject.optString("paystatus").equals("01")) {
					viewHolder.mBillItemOnePayBtn.setText("支付");
				}
				viewHolder.mBillItemOnePayBtn.setVisibility(View.VISIBLE);
			}

			return convertView;
		}

		class ViewHolder {
			TextView mBillItemOneContent;
			TextView mBillItemOnePayBtn;
			View cost_line;
		}

		/**
		 * 构造生成账单内容
		 * 
		 * @param date 月账单的时间
		 * @param money 月账单的费用
		 * @param status 月账单的支付状态
		 */
		private String buildBillContent(String date, String money, String status) {
			// Builds the text from the last two characters of date, the label, the amount and
			// unit, and the translated status in parentheses, skipping parts that fail validation.
			// Example: a date ending in "07", money "3000" and a valid status give "07月账单费用 3000
			// 元(status)". A date of exactly two characters is dropped entirely, because the check
			// needs more than two.
			StringBuilder builder = new StringBuilder();

			if (TextUntil.isValidate(date) && date.length() > 2) {
				builder.append(date.substring(date.length() - 2));
			}
			builder.append("月账单费用 ");

			if (TextUntil.isValidate(money)) {
				builder.append(money);
			}
			builder.append(" 元");

			if (TextUntil.isValidate(status)) {
				builder.append("(");
				builder.append(StringUtils.translateBillPayType(status));
				builder.append(")");
			}

			return builder.toString();
		}
	}

	/**
	 * Same formatting as the adapter's own buildBillContent: the last two characters of a date
	 * longer than two, then label, amount, unit and the translated status in parentheses when
	 * present.
	 */
	private String buildBillContent(String date, String money, String status) {
		StringBuilder builder = new StringBuilder();

		if (TextUntil.isValidate(date) && date.length() > 2) {
			builder.append(date.substring(date.length() - 2));
		}
		builder.append("月账单费用 ");

		if (TextUntil.isValidate(money)) {
			builder.append(money);
		}
		builder.append(" 元");

		if (TextUntil.isValidate(status)) {
			builder.append("(");
			builder.append(StringUtils.translateBillPayType(status)); // 账单支付状态
			builder.append(")");
		}

		return builder.toString();
	}
}
