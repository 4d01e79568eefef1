/*
 * Shows equipment rows in the homepage_equipment layout, like the homepage list, but its tap
 * handler passes the order id given to the constructor instead of the "no" extra. getView reuses a
 * recycled row through the ViewHolder kept in its tag, and rebinds the picture, texts and click
 * handler on every call. The kong view is looked up, but its visibility is left as the layout
 * inflates it.
 */
package com.lanrelio.nursingclient.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrelio.nursingclient.R;
import com.lanrelio.nursingclient.controller.HomeEquipmentDetailActivity;
import com.lanrelio.nursingclient.util.TextUntil;
import com.lanrelio.nursingclient.util.image.LoadImageB;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EquipmentDetailAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ViewHolder holder;
    private List<JSONObject> list;
    private ListView equipment_list;
    /**
     * Sent as the "orderid" extra whichever row is tapped.
     */
    private String orderid;
    public EquipmentDetailAdapter(Context context,List<JSONObject> list ,ListView equipment_list,String orderid){
        this.context = context;
        this.list = list;
        this.equipment_list = equipment_list;
        this.orderid = orderid;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(final int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, not tied to the JSON content.
        return position;
    }
    @SuppressLint("NewApi")
	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final JSONObject json = (JSONObject) getItem(position);
        System.out.println("-----"+list);
        if (convertView == null){
            convertView = inflater.inflate(R.layout.homepage_equipment, null);
            holder = new ViewHolder();
            holder.holder = (LinearLayout) convertView.findViewById(R.id.holder);
            holder.head1 = (ImageView) convertView.findViewById(R.id.equipment_picture);
            holder.name = (TextView) convertView.findViewById(R.id.equipment_name);
            holder.jianjie = (TextView) convertView.findViewById(R.id.equipment_jianjie);
            holder.type = (TextView) convertView.findViewById(R.id.equipment_type);
            holder.kong = (LinearLayout) convertView.findViewById(R.id.kong);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        // Rebound on each call so a recycled row opens its new position. The JSON is read from the
        // list at tap time and sent as a string under "data".
        holder.holder.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				System.out.println("--------------------能进来吗");
				Intent intent = new Intent(context,
						HomeEquipmentDetailActivity.class);
				intent.putExtra("data", list.get(position).toString());
                intent.putExtra("orderid", orderid);
                System.out.println("~~~~~~~~~成功收到orderid"+orderid);
				context.startActivity(intent);
			
			}
		});
       
        
        
        // Resetting to the default drawable clears the previous item's picture from a recycled
        // row. Because the tag is set to 1 just before the loop, its check never blocks a load.
        holder.head1.setTag(1);
		holder.head1
				.setImageResource(R.drawable.equipment_default_s);
		try {
			if (TextUntil.isValidate(json.optString("fileInfoList"))) {
				// Throws when fileInfoList is not a JSON array, which jumps past the text binding
				// below.
				JSONArray jsonArray = new JSONArray(json.optString("fileInfoList"));
				if (jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject imagejson = (JSONObject) jsonArray.get(i);
						// Every filetype "08" entry calls the image loader for head1 with its
						// fileAdress.
						if (holder.head1.getTag() != null&&holder.head1.getTag().equals(1)
								&&"08".equals(imagejson.optString("filetype"))) {
							LoadImageB.getInstance().setCardOrCouponListImage(
									context,
									imagejson.optString("fileAdress"),
									holder.head1, R.drawable.equipment_default_s);

						}
					}
				}
			}
        	// Any missing key among devicename, memodesc and devicetype throws, leaving the rest
        	// of the texts from the earlier binding.
        	String name = list.get(position).getString("devicename");
        	String jianjie = "简介：" +list.get(position).getString("memodesc");
        	String type;
        	// Only "01" yields the device label; any other devicetype yields the consumable label.
        	if (list.get(position).getString("devicetype").equals("01")) {
        		type = "类型：设备";
			}else {
				type = "类型：消耗品";
			}
        	holder.name.setText(name);
        	holder.jianjie.setText(jianjie);
        	holder.type.setText(type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return convertView;
    }
	/**
	 * Holds the child views found once per inflated row.
	 */
	private class ViewHolder {
		public LinearLayout holder;
		public ImageView head1;
		public TextView name,jianjie,type;
		public LinearLayout kong;
	}
}
