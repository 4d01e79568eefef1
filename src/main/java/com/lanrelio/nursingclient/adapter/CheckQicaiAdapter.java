/*
 * Binds JSON rental records to check_rent rows in a ListView. For each position getView reuses or
 * inflates a row through a ViewHolder tag. It then shows the item name with its quantity appended,
 * the daily price, the number of days, the total and the start date. The list is only read by
 * index.
 */
package com.lanrelio.nursingclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrelio.nursingclient.R;
import com.lanrelio.nursingclient.util.TextUntil;
import com.lanrelio.nursingclient.util.Trace;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckQicaiAdapter extends BaseAdapter {

	private Context context;
	private ListView qicai;
	private List<JSONObject> qicai_list;
	private LayoutInflater inflater;
	private ViewHolder holder;
	
	
	
	
	public CheckQicaiAdapter(Context context, List<JSONObject> qicai_list, ListView qicai) {
		super();
		this.context = context;
		this.qicai_list = qicai_list;
		this.qicai = qicai;
		inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return qicai_list.size();
	}

	@Override
	public Object getItem(int position) {
		return qicai_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {

			convertView = inflater.inflate(R.layout.check_rent, null);
			holder = new ViewHolder();

			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.count = (TextView) convertView.findViewById(R.id.count);
			holder.all_money = (TextView) convertView.findViewById(R.id.all_money);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.textView9 = (TextView) convertView.findViewById(R.id.textView9);
			holder.line = convertView.findViewById(R.id.line);
			if(position == qicai_list.size() - 1){
				holder.line.setVisibility(View.GONE);
			}

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
			try {
				// Logs the whole list on every row bind, not just the current record.
				Trace.e("qicai----------------------   " + qicai_list);
				String number =  qicai_list.get(position).getString("sl");
				// A quantity of "1" adds nothing to the name. Any other value is appended as "x"
				// plus the value, so "3" turns "name" into "namex3".
				if(number.equals("1")){
					number ="";
				}else{
					number = "x" + number;
				}
				String name = qicai_list.get(position).getString("name")+number;
				holder.name.setText(name);
				String price = qicai_list.get(position).getString("dj");
				// The price from "dj" is per day, and the "ts" value is shown as a number of days.
				holder.price.setText(price+"元/天");
				String count = qicai_list.get(position).getString("ts");
				holder.count.setText(count+"天");
				// "totalpay" is shown as the server sends it, decimals included.
				String money = qicai_list.get(position).getString("totalpay");
				holder.all_money.setText("￥"+String.valueOf(money));
				String begindate = qicai_list.get(position).getString("begindate");
				// Shows the first ten characters of "begindate" when it is long enough and they
				// pass TextUntil.isValidate.
				if(begindate.length() >= 10 && TextUntil.isValidate( begindate.substring(0, 10))){
				holder.date.setText( begindate.substring(0, 10));
				}else{
					// Without a valid date, both textView9 and the date view are cleared.
					holder.textView9.setText("");
					holder.date.setText("");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		return convertView;
	}
	
	
	class ViewHolder{
		TextView name;
		TextView date;
		TextView count;
		TextView all_money;
		TextView price;
		TextView textView9;
		View line;
	}
}
