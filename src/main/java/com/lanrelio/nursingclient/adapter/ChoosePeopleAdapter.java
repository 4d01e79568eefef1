/*
 * Lists nurses for the caller to pick one, using one homepage_nurse row per JSON record. Each row
 * shows a photo from "fileInfoList", the name, an age computed by calculateDatePoor from "csrq",
 * the origin place and the languages. Tapping the "right" view opens a confirmation dialog.
 * Confirming puts "nurseid" and "nurseName" into the result with result code 7 and finishes the
 * hosting Activity. Tapping the rest of the row opens HomeNurseDetailActivity with the whole
 * record as a JSON string.
 */
package com.lanrelio.nursingclient.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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

/**
 * 指定护工的护士选择
 * 
 */
public class ChoosePeopleAdapter extends BaseAdapter {

	private Activity context;
	private ListView people_list;
	private List<JSONObject> nurses;
	private LayoutInflater inflater;
	private ViewHolder holder;
	/**
	 * Passed as the result code to setResult when a nurse is confirmed, so the calling screen must
	 * check for 7.
	 */
	private int requestCode_choose = 7;

	public ChoosePeopleAdapter(Activity context, List<JSONObject> nurses,
			ListView people_list) {
		this.context = context;
		this.nurses = nurses;
		this.people_list = people_list;
		inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return nurses.size();
	}

	@Override
	public Object getItem(int position) {
		return nurses.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final JSONObject json = (JSONObject) this.getItem(position);

		if (convertView == null) {

			convertView = inflater.inflate(R.layout.homepage_nurse, null);
			holder = new ViewHolder();

			holder.holder = (LinearLayout) convertView
					.findViewById(R.id.holder);
			holder.head = (ImageView) convertView
					.findViewById(R.id.nurse_picture);
			holder.name = (TextView) convertView.findViewById(R.id.nurse_name);
			holder.age = (TextView) convertView.findViewById(R.id.nurse_age);
			holder.where = (TextView) convertView.findViewById(R.id.nurse_where);
			holder.language = (TextView) convertView
					.findViewById(R.id.nurse_language);
			holder.say = (TextView) convertView.findViewById(R.id.nurse_say);
			holder.right = (TextView) convertView.findViewById(R.id.nurse_right);
			holder.kongxi = (LinearLayout) convertView
					.findViewById(R.id.kongxi);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The final copy lets the anonymous listeners capture the position. The listeners are
		// replaced on every bind, so a recycled row always acts on the record it currently shows.
		final int Position = position;
		
		//点击选择护士
		holder.right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				tankuang();
			}

			private void tankuang() {
				// The dialog is shown before its window's content is replaced with the
				// choosenamedialog layout. The dialog's buttons are wired from views found in that
				// window.
				final AlertDialog dlg = new AlertDialog.Builder(context).create();
				dlg.show();
				Window window = dlg.getWindow();
				window.setContentView(R.layout.choosenamedialog);
				try {
					((TextView) window.findViewById(R.id.mSettlementDialogTotalLabelText)).setText(nurses.get(Position).getString("name"));
					window.findViewById(R.id.commit).setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent data = new Intent();
									
									try {
										data.putExtra("nurseid",nurses.get(Position).getString("nurseid"));
										data.putExtra("nurseName",nurses.get(Position).getString("name"));
										// setResult followed by finish() hands the nurse id and
										// name back to whichever Activity started this one for a
										// result.
										context.setResult(requestCode_choose, data);
										dlg.dismiss();
										context.finish();
									} catch (JSONException e) {
										e.printStackTrace();
									}
									
								}
							});
					window.findViewById(R.id.cancel).setOnClickListener(
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									dlg.dismiss();
								}
							});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
		//点击整个item进入介绍
		holder.holder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,HomeNurseDetailActivity.class);

					try {
						// Along with the "no" flag, the full record is sent as a string, for the
						// detail screen to parse again.
						intent.putExtra("no", "no");
						intent.putExtra("data", nurses.get(Position).toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
				context.startActivity(intent);
			}
		});

		//控制item间的间隔
		if (position == 0) {
			holder.kongxi.setVisibility(View.GONE);
		} else {
			holder.kongxi.setVisibility(View.VISIBLE);
		}

		// 头像获取
		try {
			// "fileInfoList" holds a JSON array string. Entries are handled in order: those with
			// filetype "02" load the image at "fileAdress" into the head view, and the others set
			// the default drawable. An empty or invalid value also gets the default.
			if (TextUntil.isValidate(json.optString("fileInfoList"))) {
				JSONArray jsonArray = new JSONArray(
						json.optString("fileInfoList"));
				if (jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject imagejson = (JSONObject) jsonArray.get(i);
						if ("02".equals(imagejson.optString("filetype"))) {
							LoadImageB
									.getInstance()
									.setCardOrCouponListImage(
											context,
											imagejson.optString("fileAdress"),
											holder.head,
											R.drawable.equipment_default_s);
						} else {
							holder.head
									.setImageResource(R.drawable.equipment_default_s);
						}
					}
				} else {
					holder.head.setImageResource(R.drawable.equipment_default_s);
				}
			} else {
				holder.head.setImageResource(R.drawable.equipment_default_s);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			String name = nurses.get(position).getString("name");
			// Age comes out as whole years, or "0" when the birth date is empty, unparsable or in
			// the future.
			String age = calculateDatePoor(nurses.get(position).getString("csrq"))+"岁";
			String where = nurses.get(position).getString("orginplace");
			String language = "语言:";
			String say = nurses.get(position).getString("language");

			holder.name.setText(name);
			holder.age.setText(age);
			holder.where.setText(where);
			holder.language.setText(language);
			holder.say.setText(say);
			// Made visible on every bind.
			holder.right.setVisibility(View.VISIBLE);

		} catch (JSONException e) {
			e.printStackTrace();

		}

		return convertView;
	}

	class ViewHolder {

		LinearLayout holder;
		ImageView head;
		TextView name;
		TextView age;
		TextView where;
		TextView language;
		TextView say;
		TextView right;
		LinearLayout kongxi;

	}

	/**
	 * 判断年龄
	 */
	private static final String calculateDatePoor(String birthday) {

		String age = "0";
		try {
			if (TextUtils.isEmpty(birthday))
				return "0";
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			
			Date birthdayDate = sdf.parse(birthday);
			String currTimeStr = sdf.format(new Date());
			// Formatting today and parsing it back drops the time of day, so the future-birthday
			// check compares whole days only.
			Date currDate = sdf.parse(currTimeStr);
			if (birthdayDate.getTime() > currDate.getTime())
				return "0";

			// whole years: yyyyMMdd grows by 10000 a year, reached on the birthday itself
			SimpleDateFormat ymd = new SimpleDateFormat("yyyyMMdd");
			// As an example, a day before the 40th birthday the yyyyMMdd difference is 399999,
			// which gives 39; on the birthday itself it is 400000, which gives 40.
			long years = (Long.parseLong(ymd.format(currDate)) - Long.parseLong(ymd.format(birthdayDate))) / 10000;
			// The US symbols guarantee a '.' decimal separator, so the formatted "39.00" parses
			// back as a Double and truncates to 39 whatever the device locale is.
			DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
			String formattedAge = df.format(years);
			if (TextUtils.isEmpty(formattedAge))
				return "0";
			age = String.valueOf(new Double(formattedAge).intValue());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return age;

	}

}
