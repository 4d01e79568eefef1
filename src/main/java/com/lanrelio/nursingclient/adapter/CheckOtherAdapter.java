/*
 * Shows penalty rows, one per JSON record, in the check_other layout for a ListView. Each row gets
 * a fixed label and a fixed reason text, and only "totalpay" is read from the record. Rows are
 * reused through a ViewHolder stored as the view's tag.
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

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckOtherAdapter extends BaseAdapter {

	private Context context;
	private ListView other;
	private List<JSONObject> other_list;
	private LayoutInflater inflater;
	private ViewHolder holder;
	
	
	public CheckOtherAdapter(Context context, List<JSONObject> other_list, ListView other) {
		super();
		this.context = context;
		this.other_list = other_list;
		this.other = other;
		inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return other_list.size();
	}

	@Override
	public Object getItem(int position) {
		return other_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {

			convertView = inflater.inflate(R.layout.check_other, null);
			holder = new ViewHolder();

			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.all_money = (TextView) convertView.findViewById(R.id.all_money);
			holder.other = (TextView) convertView.findViewById(R.id.other);
			holder.line = convertView.findViewById(R.id.line);
			// The divider is hidden for the last row, decided only when the row is first inflated.
			if(position == other_list.size() - 1){
				holder.line.setVisibility(View.GONE);
			}

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
			try {
				// Every row gets the same label whatever the record holds.
				String name = "违约金";
				holder.name.setText(name);
				// "totalpay" is shown as the server sends it, decimals included.
				String money = other_list.get(position).getString("totalpay");
				holder.all_money.setText("￥"+String.valueOf(money));
				holder.other.setText("订单提前终止");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		return convertView;
	}
	
	
	class ViewHolder{
		TextView name;
		TextView date;
		TextView other;
		TextView all_money;
		View line;
		
	}
	

}
