/*
 * Shows the people under care for the current user, loaded from the server, and lets the user pick
 * one. On creation, and again on resume when GlobalBuffer.isUpdateOlders is set, init binds the
 * views and httpget loads the list into jsonArray. Both the adapter and the click handler read
 * that array. A click returns the chosen person's details to the caller when the screen was
 * started with the isFromOrder extra; otherwise it opens that person's detail screen.
 * calculateDatePoor turns a yyyy-MM-dd birthday into whole years, and getOrderTypeByVolley posts
 * care abilities and opens one of two order screens depending on the reply.
 */
package com.lanrelio.nursingclient.controller;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lanrelio.nursingclient.BaseActivity;
import com.lanrelio.nursingclient.R;
import com.lanrelio.nursingclient.util.DialogTool;
import com.lanrelio.nursingclient.util.Res;
import com.lanrelio.nursingclient.util.TextUntil;
import com.lanrelio.nursingclient.util.Trace;
import com.lanrelio.nursingclient.util.UIHelper;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ListOfOldersActivity extends BaseActivity {
	private ListView listView;
	private LinearLayout back;// 返回
	private TextView right_option_text;
	/**
	 * Last list parsed from the reply's response field; null until a load succeeds, and indexed by
	 * list position in the click handler.
	 */
	private JSONArray jsonArray;
	/**
	 * Sent back through setResult as the result code; no activity is started for a result here.
	 */
	private final static int requestCode = 5;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, this, ListOfOldersActivity.class);
		setContentView(R.layout.activity_list_of_olders);
		init();

	}

	/**
	 * Must run after setContentView, because setBodyView looks up views in the current layout;
	 * onResume depends on this when it re-inflates.
	 */
	private void init() {
		setBodyView();
		if (TextUntil.isValidate(GlobalBuffer.userId)) {
			// Clearing the flag here stops the onResume that follows onCreate from loading the
			// list a second time.
			GlobalBuffer.isUpdateOlders = false;
		}
		httpget();
	}

	// 家庭成员查询接口
	private void httpget() {
		// 显示加载对话框
		final Dialog progressDialog = DialogTool
				.getQueryLoadingDialog(ListOfOldersActivity.this);
		// Both the success and the error listener dismiss this dialog, so it closes whatever the
		// outcome.
		progressDialog.show();

		// 创建请求
		StringRequest sr = new StringRequest(Request.Method.GET,
				"http://203.0.113.1:8081/NBBT/rest/client/old/oldInfo.action",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// 关闭加载对话框
						progressDialog.dismiss();
						JSONObject jo;
						try {
							Trace.e("ListOfOldersActivity---------    "
									+ response);
							jo = new JSONObject(response);
							// A non-success status, a missing or non-array response field
							// (getJSONArray throws) and malformed JSON all end in the same no-data
							// toast.
							if (Res.isSuccess(jo)) {

								JSONTokener jsonParser = new JSONTokener(
										response);
								// 此时还未读取任何json文本，直接读取就是一个JSONObject对象。
								JSONObject person = (JSONObject) jsonParser
										.nextValue();
								jsonArray = person.getJSONArray("response");
								String jo_listofold = jsonArray.toString();
								if (jo_listofold.equals("null")
										|| !TextUntil.isValidate(jo_listofold)) {
									UIHelper.showMyToast(
											ListOfOldersActivity.this, "无受护人信息");
								} else {
									// The adapter gets the same array the click handler indexes,
									// so a row position maps directly to a jsonArray entry.
									listView.setAdapter(new oldersAdapter(
											ListOfOldersActivity.this,
											jsonArray));

								}
							} else {
								UIHelper.showMyToast(ListOfOldersActivity.this,
										"无受护人信息");

							}
						} catch (JSONException e) {
							e.printStackTrace();
							UIHelper.showMyToast(ListOfOldersActivity.this,
									"无受护人信息");

						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// 关闭加载对话框
						progressDialog.dismiss();
						UIHelper.showMyToast(ListOfOldersActivity.this,
								"无受护人信息");
						Trace.e(error.toString());
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				if (TextUntil.isValidate(GlobalBuffer.userId)) {
					params.put("userId", GlobalBuffer.userId);
				} else {
					// Without a valid userId the request is still sent, using the fixed id 2.
					params.put("userId", "2");
				}

				params.put("token", GlobalBuffer.token);
				return params;
			}
		};
		// 设置超时时间
		sr.setRetryPolicy(new DefaultRetryPolicy(
				10000, 1, 1.0f));
		// 添加到请求队列
		GlobalBuffer.getRequestQueue().add(sr);
	}

	private void setBodyView() {
		listView = (ListView) findViewById(R.id.lv_olders);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The isFromOrder extra of the intent that started this screen decides between
				// returning a selection and opening a detail screen.
				boolean isFromOrder = getIntent().getBooleanExtra(
						"isFromOrder", false);
				if (isFromOrder) {
					try {
						JSONObject jsonObject = null;
						// get throws for a position outside the array, and each getString below
						// throws if its key is absent; either way the catch only logs, and the
						// screen stays open with no result set.
						if ((jsonArray != null)
								&& (jsonArray.get(position) != null)) {

							jsonObject = (JSONObject) jsonArray.get(position);
							Intent retIntent = new Intent();
							retIntent.putExtra("callname",jsonObject.getString("callname"));
							retIntent.putExtra("religion",jsonObject.getString("religion"));
							//年龄
							String birthday = jsonObject.getString("csrq");
							// calculateDatePoor gives "0" for an empty, unparseable or future
							// csrq, so age is always a number string.
							String age = calculateDatePoor(birthday);
							retIntent.putExtra("age",age);
							
							//性别
							String sex;
							// Only an xb of "0" maps to female (女); any other value maps to male
							// (男).
							if(jsonObject.getString("xb").equals("0")){
								sex = "女";
							} else {
								sex = "男";
							}
							retIntent.putExtra("sex",sex);
							retIntent.putExtra("oldId",jsonObject.getString("oldid"));
							// The full record also goes back as JSON text, so the caller can read
							// fields not copied individually.
							retIntent.putExtra("oldInfo", jsonObject.toString());
							// The caller receives result code 5; finish then returns control to
							// it.
							setResult(requestCode,retIntent);
							finish();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					try {
						if ((jsonArray != null)
								&& (jsonArray.get(position) != null)) {
							Intent intent = new Intent();
							// optString yields an empty oldId instead of throwing when the field
							// is absent.
							intent.putExtra(
									"oldId",
									((JSONObject) jsonArray.get(position))
											.optString("oldid"));
							intent.setClass(ListOfOldersActivity.this,
									NursedManActivity.class);
							startActivity(intent);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		back = (LinearLayout) findViewById(R.id.backLayout);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView title = (TextView) findViewById(R.id.main_head_title);
		title.setText("受护人资料");
		LinearLayout rightLay = (LinearLayout) findViewById(R.id.ll_right_option);
		rightLay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ListOfOldersActivity.this,
						AddOlderInfoOneActivity.class);
				// Passes the caller's isFromOrder flag on to the add screen unchanged.
				intent.putExtra("isFromOrder",
						getIntent().getBooleanExtra("isFromOrder", false));
				startActivity(intent);
			}
		});
		right_option_text = (TextView) findViewById(R.id.right_option_text);
		right_option_text.setVisibility(View.VISIBLE);
		right_option_text.setText("添加");
	}

	public class oldersAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater;
		private Context context;
		private JSONArray data;

		public oldersAdapter(Context context, JSONArray data) {
			super();
			this.context = context;
			this.data = data;
			this.layoutInflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			// Row count follows the array length, so an empty array shows no rows.
			return data.length();
		}

		@Override
		public Object getItem(int position) {
			// Returns null when get throws, for example for an out-of-range position.
			Object item = null;
			try {
				item = data.get(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return item;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Inflates and looks up the child views only for a fresh row; recycled rows reuse the
			// holder stored in their tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = layoutInflater
						.inflate(R.layout.list_olders, null);
				viewHolder.tv_olders_name = (TextView) convertView
						.findViewById(R.id.tv_olders_name);
				viewHolder.vi_lastline = convertView
						.findViewById(R.id.vi_lastline);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			JSONObject jsonObject = (JSONObject) getItem(position);
			int last = data.length() - 1;
			// Only the final row's divider is white, the rest title_black; with 3 entries,
			// position 2 gets white.
			if (position == last) {
				viewHolder.vi_lastline.setBackgroundResource(R.color.white);
			} else {
				viewHolder.vi_lastline
						.setBackgroundResource(R.color.title_black);

			}

			viewHolder.tv_olders_name.setText(jsonObject.optString("callname"));

			return convertView;
		}

		public final class ViewHolder {
			TextView tv_olders_name;
			View vi_lastline;

		}
	}

	/**
	 * Posts the three ability values as query parameters. On a success reply whose response field
	 * parses to a non-empty array, opens OrderTotalActivity when the first entry's care_type is
	 * "01", otherwise OrderHalfActivity, passing the raw array text and oldID. An empty array
	 * closes the dialog without a message.
	 */
	private void getOrderTypeByVolley(String communication, String action,
			String defecation, final String oldID) {


    	final Dialog progressDialog = DialogTool
				.getQueryLoadingDialog(ListOfOldersActivity.this);
		progressDialog.show();
		// 创建请求
		StringRequest sr = new StringRequest(Request.Method.POST,
				"http://203.0.113.1:8081/NBBT/rest/client/orders/interruptOrder.action"
						+ "?communicateability=" + communication
						+ "&movementability=" + action + "&defecationstate="
						+ defecation, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				progressDialog.dismiss();
				JSONObject jo;
				try {
					Trace.e("getOrderTypeByVolley---------    " + response);
					jo = new JSONObject(response);
					if (Res.isSuccess(jo)) {
						if (TextUntil.isValidate(jo.optString("response").toString())) {
							JSONArray orderTypes = new JSONArray(jo.optString("response").toString());
							if (orderTypes != null && orderTypes.length() > 0) {
								Intent targetIntent;
								if ("01".equals(((JSONObject)orderTypes.get(0)).optString("care_type")))
								{
									targetIntent = new Intent(ListOfOldersActivity.this, OrderTotalActivity.class);
								}
								else
								{
									targetIntent = new Intent(ListOfOldersActivity.this, OrderHalfActivity.class);
								}
								targetIntent.putExtra("isFromOrder", true);
								targetIntent.putExtra("orderType", jo.optString("response").toString());
								targetIntent.putExtra("oldId", oldID);
								startActivity(targetIntent);
							}
						}
					} else {
						UIHelper.showMyToast(ListOfOldersActivity.this, "获取失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Reached when the reply is not JSON or its response field is not a JSON
					// array.
					UIHelper.showMyToast(ListOfOldersActivity.this, "提交失败");
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				progressDialog.dismiss();
				UIHelper.showMyToast(ListOfOldersActivity.this, "获取失败");
				Trace.e(error.toString());
			}
		}) {
		};
		// 设置超时时间
		sr.setRetryPolicy(new DefaultRetryPolicy(10000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// 添加到请求队列
		GlobalBuffer.getRequestQueue().add(sr);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.list_of_olders, menu);
		// Returning true shows the inflated menu.
		return true;
	}
	/**
	 * Returns whole years between a yyyy-MM-dd birthday and today as a string. It returns "0" for
	 * an empty, unparseable or future birthday.
	 */
	public static final String calculateDatePoor(String birthday) {
		String ages = "0";
		try {
			if (TextUtils.isEmpty(birthday)) {
				return ages;
			} else {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

				Date birthdayDate = sdf.parse(birthday);
				// Formatting today and parsing it back drops the time of day, so the comparison
				// and the arithmetic below work on whole days.
				String currTimeStr = sdf.format(new Date());
				Date currDate = sdf.parse(currTimeStr);
				// A birthday after today yields "0" instead of a negative age.
				if (birthdayDate.getTime() > currDate.getTime()) {
					return ages;
				} else {
					// whole years: yyyyMMdd grows by 10000 a year, reached on the birthday itself
					SimpleDateFormat ymd = new SimpleDateFormat("yyyyMMdd");
					// One day short of a 74th birthday the yyyyMMdd difference is 739999, giving
					// 73; on the birthday it is 740000, giving 74.
					long age = (Long.parseLong(ymd.format(currDate)) - Long.parseLong(ymd.format(birthdayDate))) / 10000;
					// US symbols keep the decimal point a '.', so new Double can parse base_age; a
					// decimal comma such as "74,00" would not parse.
					DecimalFormat normalD = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
					String base_age = normalD.format(age);
					if (TextUtils.isEmpty(base_age)) {
						return ages;
					}
					// "74.00" becomes 74 and then "74".
					return String.valueOf((new Double(base_age)).intValue());
				}
			}
		} catch (ParseException e) {
			// The parse failure is only logged; control falls through to return "0".
			e.printStackTrace();
		}
		
		return ages;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads only when the flag is set; clearing it first means each setting causes one
		// reload.
		if (GlobalBuffer.isUpdateOlders) {
			GlobalBuffer.isUpdateOlders = false;
			if (TextUntil.isValidate(GlobalBuffer.userId)) {
				 // Re-inflating replaces every view, so init must rebind them through setBodyView
				 // before fetching again.
				 setContentView(R.layout.activity_list_of_olders);
			     init();
			}
			
		}
	}
}
