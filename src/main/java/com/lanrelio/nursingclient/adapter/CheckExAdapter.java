/*
 * Binds a list of JSON purchase records to rows of the check_buy layout for a ListView. getView
 * inflates a row only when none is recycled, caches its TextViews in a ViewHolder kept as the
 * view's tag, and then fills the name, unit price, quantity, total and start date from the record
 * at that position. The records are read by index and never changed here.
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

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckExAdapter extends BaseAdapter {

	private Context context;
	private ListView ex;
	private List<JSONObject> ex_list;
	private LayoutInflater inflater;
	/**
	 * Shared by every getView call and reassigned on each one, so it only refers to the row
	 * currently being bound.
	 */
	private ViewHolder holder;
	
	
	public CheckExAdapter(Context context, List<JSONObject> ex_list, ListView ex) {
		super();
		this.context = context;
		this.ex_list = ex_list;
		this.ex = ex;
		inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return ex_list.size();
	}

	@Override
	public Object getItem(int position) {
		return ex_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the position itself, so it is not stable if the list changes order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {

			convertView = inflater.inflate(R.layout.check_buy, null);
			holder = new ViewHolder();

			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.count = (TextView) convertView.findViewById(R.id.count);
			holder.all_money = (TextView) convertView.findViewById(R.id.all_money);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.line = convertView.findViewById(R.id.line);
			// The divider is hidden for the last row, and this is decided only when a row is first
			// inflated.
			if(position == ex_list.size() - 1){
				holder.line.setVisibility(View.GONE);
			}

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
			try {
				String number =  ex_list.get(position).getString("sl");
				// A quantity ("sl") of "1" is shown as a bare "件", while "3" shows "3件".
				if(number.equals("1")){
					number ="";
				}
				String name = ex_list.get(position).getString("name");
				holder.name.setText(name);
				String price = ex_list.get(position).getString("dj");
				holder.price.setText(price+"元/件");
				String count = ex_list.get(position).getString("ts");
				holder.count.setText(number+"件");
				// "totalpay" is shown as the server sends it, decimals included.
				String money = ex_list.get(position).getString("totalpay");
				holder.all_money.setText("￥"+String.valueOf(money));
				String begindate = ex_list.get(position).getString("begindate");
				// Only the first ten characters are shown, e.g. a "yyyy-MM-dd HH:mm" value becomes
				// "yyyy-MM-dd". They are shown only if the string has at least ten characters and
				// they pass TextUntil.isValidate; otherwise the date is cleared.
				if(begindate.length() >= 10 && TextUntil.isValidate( begindate.substring(0, 10))){
				holder.date.setText( begindate.substring(0, 10));
				}else{
					holder.date.setText("");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		return convertView;
	}
	
	
	class ViewHolder{
		TextView name;
		TextView count;
		TextView all_money;
		TextView price;
		TextView date;
		View line;
		
	}
	

}
