/*
 * Binds nurse JSON objects to rows of the homepage_nurse layout, showing photo, name, age, origin
 * and language, and opens HomeNurseDetailActivity with the row's JSON when a row is tapped.
 * getView reuses a recycled row through the ViewHolder in its tag, resets the photo to the default
 * drawable, loads any photo entries from fileInfoList, then fills the texts. Age comes from the
 * csrq birthday through calculateDatePoor, which counts whole years up to today.
 */
package com.lanrelio.nursingclient.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrelio.nursingclient.R;
import com.lanrelio.nursingclient.controller.HomeNurseDetailActivity;
import com.lanrelio.nursingclient.util.TextUntil;
import com.lanrelio.nursingclient.util.image.LoadImageB;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PeopleAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Reassigned on every getView, so it refers only to the row being bound.
     */
    private ViewHolder holder;
    private List<JSONObject> list;
    private ListView people_list;

    public PeopleAdapter(Context context,List<JSONObject> list,ListView people_list){
        this.context = context;
        this.list = list;
        this.people_list = people_list;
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
    @SuppressLint("NewApi")
	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	final JSONObject json = (JSONObject) getItem(position);
        // inflater is set in the constructor, so this branch runs whenever ListView offers no
        // recycled view.
        if (convertView == null&&inflater!=null){
            convertView = LayoutInflater.from(context).inflate(R.layout.homepage_nurse, null);
            holder = new ViewHolder();
            holder.holder = (LinearLayout) convertView.findViewById(R.id.holder);
            holder.head = (ImageView) convertView.findViewById(R.id.nurse_picture);
            holder.name = (TextView) convertView.findViewById(R.id.nurse_name);
            holder.age = (TextView) convertView.findViewById(R.id.nurse_age);
            holder.where = (TextView) convertView.findViewById(R.id.nurse_where);
            holder.language = (TextView) convertView.findViewById(R.id.nurse_language);
            holder.say = (TextView) convertView.findViewById(R.id.nurse_say);
            holder.right = (TextView) convertView.findViewById(R.id.nurse_right);
            holder.kongxi = (LinearLayout) convertView.findViewById(R.id.kongxi);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        // Row 0 hides kongxi and the rest show it; setting it both ways undoes a recycled row's
        // state.
        if (position == 0){
            holder.kongxi.setVisibility(View.GONE);
        }else{
            holder.kongxi.setVisibility(View.VISIBLE);
        }
        
        // The check in the loop compares boxed Integers by value. Right after this line it passes,
        // so a load starts for each matching entry.
        holder.head.setTag(position);
		holder.head
				.setImageResource(R.drawable.equipment_default_s);
		try {
			if (TextUntil.isValidate(json.optString("fileInfoList"))) {
				JSONArray jsonArray = new JSONArray(json.optString("fileInfoList"));
				if (jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject imagejson = (JSONObject) jsonArray.get(i);
						// Only filetype "02" entries load a photo, and each such entry calls the
						// loader on the same ImageView.
						if ("02".equals(imagejson.optString("filetype"))) {
							if (holder.head.getTag() != null&&holder.head.getTag().equals(position)) {
								LoadImageB.getInstance().setCardOrCouponListImage(
										context,
										imagejson.optString("fileAdress"),
										holder.head, R.drawable.equipment_default_s);
							}else {
								holder.head
								.setImageResource(R.drawable.equipment_default_s);
							}
						}
					}
				}else {
					// An empty array, like an invalid fileInfoList below, sets the same default
					// drawable already applied above.
					holder.head
					.setImageResource(R.drawable.equipment_default_s);
				}
			}else {
				System.out.println("-------------------3");
				holder.head
				.setImageResource(R.drawable.equipment_default_s);
			}
		} catch (JSONException e) {
			// Only a fileInfoList that is not a JSON array ends up here. The text binding below
			// has its own try, so the texts are still filled.
			e.printStackTrace();
		}

        try {
        	// getString throws if name, csrq, orginplace or language is missing, skipping the rest
        	// of the texts for this row.
        	String name = list.get(position).getString("name");
        	String age = calculateDatePoor(list.get(position).getString("csrq"))+"岁";
        	String where = list.get(position).getString("orginplace");
        	// The label is fixed; the language value itself goes to the say view.
        	String language = "语言:" ;
        	String say = list.get(position).getString("language");
            holder.name.setText(name);
            holder.age.setText(age);
            holder.where.setText(where);
            holder.language.setText(language);
            holder.say.setText(say);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The JSON is read from the list at tap time. A failure while building the extras is
        // caught, and the activity starts anyway.
        holder.holder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, HomeNurseDetailActivity.class);
				try {
					intent.putExtra("no", "no");
					intent.putExtra("data", list.get(position).toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				context.startActivity(intent);
			}
		});
        return convertView;
    }
    /**
     * Returns whole years lived as a string, or "0" for an empty, unparsable or future birthday.
     * Example: born 2000-05-06, it gives "9" on 2010-05-05 and "10" on 2010-05-06.
     */
    private static final String calculateDatePoor(String birthday) {
		String age = "0";
		try {
			// An empty or null birthday returns "0" before any parsing.
			if (TextUtils.isEmpty(birthday)) {
				return age;
			}
			// parse reads from the start of the string and ignores trailing text, so a birthday
			// with a time part after the date still parses.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

			Date birthDay = sdf.parse(birthday);

			// Formatting and reparsing today drops the time of day, so both dates are midnight.
			String currTimeStr = sdf.format(new Date());
			Date currDate = sdf.parse(currTimeStr);
			// A birthday later than today gives "0".
			if (birthDay.getTime() > currDate.getTime()) {
				return age;
			}

			// Whole years: yyyyMMdd grows by 10000 a year, reached on the birthday itself.
			SimpleDateFormat ymd = new SimpleDateFormat("yyyyMMdd");
			// Example: 20100505 minus 20000506 is 99999, and integer division by 10000 gives 9.
			long years = (Long.parseLong(ymd.format(currDate)) - Long.parseLong(ymd.format(birthDay))) / 10000;

			// US symbols keep the decimal point that Double parses below, whatever the locale.
			DecimalFormat decimalFormat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));

			// A long formats as, for example, "9.00", and the steps below turn it back into "9".
			age = decimalFormat.format(years);

			if (TextUtils.isEmpty(age)) {
				return "0";
			}

			// intValue truncates instead of rounding.
			age = String.valueOf(new Double(age).intValue());

		} catch (ParseException e) {
			// The catch covers both parses, so any unparsable birthday gives "0".
			e.printStackTrace();
			age ="0";
		}

		return age;
	}
	/**
	 * Child views of one nurse row, found once per inflation.
	 */
	class ViewHolder {
		public LinearLayout holder;
        public ImageView head;
        public TextView name,age,where,language,say;
        public TextView right;
        public LinearLayout kongxi;
	}
}
