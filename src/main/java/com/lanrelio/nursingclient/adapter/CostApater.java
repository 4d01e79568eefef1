/*
 * Shows an order's bills in a ListView, one cost_detail row per JSON record. A record whose
 * "billname" is "定金" is shown as a deposit, and its button opens CheckHandselPayActivity. Every
 * other record is shown as a monthly bill built by buildBillContent, and its button opens
 * MothPayActivity. Both pass the record as the "orderInfo" string. The button reads "查看" for
 * paystatus "02" and "支付" for "01".
 */
package com.lanrelio.nursingclient.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrelio.nursingclient.R;
import com.lanrelio.nursingclient.controller.CheckHandselPayActivity;
import com.lanrelio.nursingclient.controller.MothPayActivity;
import com.lanrelio.nursingclient.util.StringUtils;
import com.lanrelio.nursingclient.util.TextUntil;
import com.lanrelio.nursingclient.util.Trace;

import java.util.List;

import org.json.JSONObject;

public class CostApater extends BaseAdapter {

	private Context context;
	private ListView cost_list;
	private List<JSONObject> list;
	private LayoutInflater inflater;
	private ViewHolder viewHolder;


	public CostApater(Context context, List<JSONObject> list, ListView cost_list) {
		super();
		this.context = context;
		this.list = list;
		this.cost_list = cost_list;
		inflater = LayoutInflater.from(this.context);
		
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
	public View getView(int position, View convertView, ViewGroup parent) {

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
		// The divider is set on every bind, visible except on the last row, so recycled rows never
		// carry a stale state.
		if(position == getCount() - 1){
			viewHolder.cost_line.setVisibility(View.GONE);
		}else{
			viewHolder.cost_line.setVisibility(View.VISIBLE);
		}
		
			final JSONObject firstObject = (JSONObject) this.getItem(position);
				// A null or empty record leaves the row's views exactly as the recycled row had
				// them.
				if (firstObject != null && firstObject.length() > 0) {
					if ("定金".equals(firstObject.optString("billname"))) {
						// For example, totalpay "500" gives "定金  500元(" plus
						// StringUtils.translateBillPayType of the paystatus plus ")".
						viewHolder.mBillItemOneContent.setText("定金  " + firstObject.optString("totalpay") + "元("
								+ StringUtils.translateBillPayType(firstObject.optString("paystatus")) + ")");
						viewHolder.mBillItemOnePayBtn.setVisibility(View.VISIBLE);
						viewHolder.mBillItemOnePayBtn
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent monthPayIntent = new Intent( context,
												CheckHandselPayActivity.class);
										// The deposit sends index 0 and the monthly bill sends 1,
										// both under the key "billIndex " exactly as written,
										// including its trailing space.
										monthPayIntent.putExtra("orderInfo",  firstObject.toString());
										monthPayIntent.putExtra("billIndex ",0);
										Trace.e("BILL_URL       returnR----------------0      "+firstObject.toString());
										context.startActivity(monthPayIntent);
									}
								});
					} else {
						viewHolder.mBillItemOneContent.setText(buildBillContent(
								firstObject.optString("monthday"),
								firstObject.optString("totalpay"),
								firstObject.optString("paystatus")));
						viewHolder.mBillItemOnePayBtn.setVisibility(View.VISIBLE);
						viewHolder.mBillItemOnePayBtn
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent monthPayIntent = new Intent( context,
												MothPayActivity.class);
										Trace.e("javacheck------------     "+firstObject.toString());
										monthPayIntent.putExtra("orderInfo", firstObject.toString());
										monthPayIntent.putExtra("billIndex ",1);
										context.startActivity(monthPayIntent);
									}
								});
					}
					// Any other paystatus leaves the label the button already had, from the layout
					// or from a previous row.
					if (firstObject.optString("paystatus").equals("02")) {
						viewHolder.mBillItemOnePayBtn.setText("查看");
					} else if (firstObject.optString("paystatus").equals("01")) {
						viewHolder.mBillItemOnePayBtn.setText("支付");
					}
					viewHolder.mBillItemOnePayBtn.setVisibility(View.VISIBLE);
				}
		return convertView;
	}
	
	/**
	 * Builds the monthly bill text from its parts. For example, a monthday ending in "06", money
	 * "350" and status "01" give "06月账单费用 350 元(" plus the translated status plus ")". A date of
	 * two characters or fewer adds no month. Missing money leaves only the unit, and a missing
	 * status drops the brackets.
	 */
	private String buildBillContent(String dateString, String moneyString, String statusString) {
		StringBuilder builder = new StringBuilder();
		if (TextUntil.isValidate(dateString) && dateString.length() > 2) {
			builder.append(dateString.substring(dateString.length() - 2));
		}
		
		builder.append("月账单费用 ");
		
		if (TextUntil.isValidate(moneyString)) {
			builder.append(moneyString);
		} 
		
		builder.append(" 元");
		
		if (TextUntil.isValidate(statusString)) {
			builder.append("(");
			builder.append(StringUtils.translateBillPayType(statusString));
			builder.append(")");
		}
		return builder.toString();
	}
	
	class ViewHolder{
		TextView mBillItemOneContent;
		TextView mBillItemOnePayBtn;
		View cost_line;
	}

}
