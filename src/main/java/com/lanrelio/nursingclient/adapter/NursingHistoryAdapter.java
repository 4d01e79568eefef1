/*
 * Binds past nursing orders, each a JSON object, to rows of the nursinghistory layout: order code,
 * care type, duration with date range, and five star ratings. getView creates or reuses a row
 * through the ViewHolder in its tag, and fills it from the object at that position inside one try
 * block, so a JSONException stops the binding partway. The rating rows appear only when the object
 * has a non-empty ax value; otherwise the tv_none text replaces them.
 */
package com.lanrelio.nursingclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lanrelio.nursingclient.R;
import com.lanrelio.nursingclient.util.TextUntil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NursingHistoryAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<JSONObject> list;
    private ListView nursing_list;

    public NursingHistoryAdapter(Context context,List<JSONObject> list ,ListView nursing_list){
        this.context = context;
        this.list = list;
        this.nursing_list = this.nursing_list;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        // Local rather than a field, so each call works only on its own row's holder.
        ViewHolder holder;
        if (convertView == null){
            convertView = inflater.inflate(R.layout.nursinghistory, null);
            holder = new ViewHolder();
            holder.nursinghistory_num = (TextView) convertView.findViewById(R.id.nursinghistory_num);
            holder.nursinghistory_type = (TextView) convertView.findViewById(R.id.nursinghistory_type);
            holder.nursinghistory_day = (TextView) convertView.findViewById(R.id.nursinghistory_day);
            holder.nuringhistory_love = (RatingBar) convertView.findViewById(R.id.nuringhistory_love);
            holder.nursinghistory_careless = (RatingBar) convertView.findViewById(R.id.nursinghistory_careless);
            holder.nursinghistory_patiences = (RatingBar) convertView.findViewById(R.id.nursinghistory_patiences);
            holder.nursinghistory_nurse = (RatingBar) convertView.findViewById(R.id.nursinghistory_nurse);
            holder.nursinghistory_housekeeping = (RatingBar) convertView.findViewById(R.id.nursinghistory_housekeeping);
            holder.tv_none = (TextView) convertView.findViewById(R.id.tv_none);
            holder.ll_love = (LinearLayout) convertView.findViewById(R.id.ll_love);
            holder.ll_careless = (LinearLayout) convertView.findViewById(R.id.ll_careless);
            holder.ll_patiences = (LinearLayout) convertView.findViewById(R.id.ll_patiences);
            holder.ll_nurse = (LinearLayout) convertView.findViewById(R.id.ll_nurse);
            holder.ll_housekeeping = (LinearLayout) convertView.findViewById(R.id.ll_housekeeping);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        try {
            JSONObject jsonObject = (JSONObject) getItem(position);

            System.out.println("nursinghistory_day1111111---------------"+jsonObject.toString());
            // ordercode, caretype and ts are read with getString. If any of them is missing, it
            // throws and skips every later step, leaving the recycled row's earlier text and
            // visibility.
            holder.nursinghistory_num.setText(jsonObject.getString("ordercode"));
            // Only "01" gives the first care label; any other caretype gives the second.
            if (jsonObject.getString("caretype").equals("01")) {
            	holder.nursinghistory_type.setText("全护理");
			}else {
				holder.nursinghistory_type.setText("半护理");
			}
            // substring(2,10) needs at least 10 characters; a shorter or missing date is shown as
            // it is. Example: "2020-05-01 08:00" gives "20-05-01".
            String begin = jsonObject.optString("orderbegin"), end = jsonObject.optString("orderend");
            // The text is ts, then "天", then begin and end in parentheses joined by "~". With ts
            // "3" and both dates missing, optString returns empty strings and the row shows
            // "3天(~)".
            holder.nursinghistory_day.setText(jsonObject.getString("ts")+"天"+"("
            		+(begin.length() >= 10 ? begin.substring(2,10) : begin)+"~"
            		+(end.length() >= 10 ? end.substring(2,10) : end)+")");
            // Only ax decides which branch runs; a missing xx, nx, hl or jz still shows zero
            // stars.
            if (TextUntil.isValidate(jsonObject.optString("ax"))) {
            	holder.tv_none.setVisibility(View.GONE);
                holder.ll_love.setVisibility(View.VISIBLE);
                holder.ll_careless.setVisibility(View.VISIBLE);
                holder.ll_patiences.setVisibility(View.VISIBLE);
                holder.ll_nurse.setVisibility(View.VISIBLE);
                holder.ll_housekeeping.setVisibility(View.VISIBLE);
            	// optLong keeps whole numbers only, so a fractional score loses its fraction
            	// before setRating.
            	holder.nuringhistory_love.setRating(jsonObject.optLong("ax", 0L));
                holder.nursinghistory_careless.setRating(jsonObject.optLong("xx", 0L));
                holder.nursinghistory_patiences.setRating(jsonObject.optLong("nx", 0L));
                holder.nursinghistory_nurse.setRating(jsonObject.optLong("hl", 0L));
                holder.nursinghistory_housekeeping.setRating(jsonObject.optLong("jz", 0L));
			}else {
				// Every visibility is set in both branches because a recycled row may come from
				// the other branch.
				holder.tv_none.setVisibility(View.VISIBLE);
				holder.ll_love.setVisibility(View.GONE);
                holder.ll_careless.setVisibility(View.GONE);
                holder.ll_patiences.setVisibility(View.GONE);
                holder.ll_nurse.setVisibility(View.GONE);
                holder.ll_housekeeping.setVisibility(View.GONE);
			}
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return convertView;
    }
    /**
     * Holds the row's views, found once when the row is inflated.
     */
    private class ViewHolder {
        TextView nursinghistory_num, nursinghistory_type,nursinghistory_day;
        RatingBar nuringhistory_love,nursinghistory_careless, nursinghistory_patiences, nursinghistory_nurse, nursinghistory_housekeeping;
        TextView tv_none;
        LinearLayout ll_love,ll_careless,ll_patiences,ll_nurse,ll_housekeeping;
    }
}
