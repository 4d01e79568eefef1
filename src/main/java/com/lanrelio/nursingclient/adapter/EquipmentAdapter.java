/*
 * Binds a list of equipment JSON objects to rows of the homepage_equipment layout, and opens
 * HomeEquipmentDetailActivity when a row is tapped. getView inflates a row only when ListView
 * offers no recycled view, and keeps the row's child views in a ViewHolder stored as the view's
 * tag. It then rebinds the picture, texts, kong view and click handler on every call, so a reused
 * row shows its new position.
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

public class EquipmentAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Overwritten at the start of each getView, so it refers only to the row currently being
     * bound.
     */
    private ViewHolder holder;
    private List<JSONObject> list;
    private ListView equipment_list;

    public EquipmentAdapter(Context context,List<JSONObject> list ,ListView equipment_list){
        this.context = context;
        this.list = list;
        this.equipment_list = equipment_list;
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
        // The position doubles as the id, so ids follow list order rather than item identity.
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

        // A new listener replaces the old one on each bind. It reads list.get(position) when
        // tapped, so it sends whatever object sits at that index at tap time, as a string under
        // "data".
        holder.holder.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				System.out.println("--------------------能进来吗");
				Intent intent = new Intent(context,
						HomeEquipmentDetailActivity.class);
				intent.putExtra("data", list.get(position).toString());
                System.out.println("--------------------能走到这里吗");
				intent.putExtra("no", "no");
				context.startActivity(intent);
			
			}
		});
        // Only the first row hides the kong view. Both branches are needed because a recycled row
        // keeps its previous visibility.
        if (position == 0){
            holder.kong.setVisibility(View.GONE);
        }else{
            holder.kong.setVisibility(View.VISIBLE);
        }
        
        
        // Resetting to the default drawable keeps a recycled row from showing the previous item's
        // picture. The tag is set to 1 here, so the tag check in the loop below always passes.
        holder.head1.setTag(1);
		holder.head1
				.setImageResource(R.drawable.equipment_default_s);
		try {
			if (TextUntil.isValidate(json.optString("fileInfoList"))) {
				// A fileInfoList that is not a JSON array throws here. That also skips the name
				// and type texts below, leaving a recycled row's old text.
				JSONArray jsonArray = new JSONArray(json.optString("fileInfoList"));
				if (jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject imagejson = (JSONObject) jsonArray.get(i);
						// Each entry whose filetype is "08" calls the image loader for head1 with
						// its fileAdress, so several such entries mean several calls.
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
        	// getString throws JSONException for a missing devicename, memodesc or devicetype, and
        	// the catch leaves the remaining texts unset.
        	String name = list.get(position).getString("devicename");
        	String jianjie = "简介：" +list.get(position).getString("memodesc");
        	String type;
        	// Only devicetype "01" picks the device label; any other value, including an empty
        	// one, gives the consumable label.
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
	 * Caches a row's child views so findViewById runs once per inflated row.
	 */
	private class ViewHolder {
		public LinearLayout holder;
		public ImageView head1;
		public TextView name,jianjie,type;
		public LinearLayout kong;
	}
}
