/*
 * Shows the user's account screen: one Volley request fetches the cash balance, voucher value,
 * real-name verification state and three record lists (withdrawals, consumption, top-ups), and the
 * response handler fills three ListViews through WithdrawAdapter. onCreate calls init, which binds
 * views in setBodyview before httpget starts the request, because the response callback writes
 * into those views. The record buttons in onClick switch which list is visible, using the lists
 * and flags the response handler left behind. The withdraw button asks for confirmation before
 * withdraw sends a second request. onResume and onRestart call init again to reload the screen.
 */
package com.lanrelio.nursingclient.controller;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class BillsActivity extends BaseActivity implements OnClickListener {
	private LinearLayout back;
	private TextView title;
	private TextView tv_identify;
	private ListView lv_consume;
	private ListView lv_withdraw;
	private ListView lv_rechange;

	private TextView tv_consume_record;
	private TextView tv_withdraw_record;
	private TextView tv_rechange_record;
	private TextView tv_norecord;
	
	/**
	 * Each row is a map holding "date" and "value" Strings, which WithdrawAdapter.getView casts
	 * back to String; httpget clears and refills these lists on every successful response.
	 */
	List<Map<String, Object>> list_withdraw = new ArrayList<Map<String,Object>>();
	List<Map<String, Object>> list_consume = new ArrayList<Map<String,Object>>();
	List<Map<String, Object>> list_charge = new ArrayList<Map<String,Object>>();
	
	/**
	 * Each flag stays "" until a response with that list arrives, then becomes "0" for an empty
	 * array or "1" when there are rows; onClick shows the shared no-record text only on "0".
	 */
	private String isnorecord_withdraw = "";
	private String isnorecord_consume = "";
	private String isnorecord_charge = "";
	/**
	 * Verification state from tCustomerInfo; onClick opens NameConfirmActivity only for "0", so
	 * any other value, including "" before the response arrives, opens AlreadyNameActivity.
	 */
	private String isrz = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, this, BillsActivity.class);
		setContentView(R.layout.activity_bill);
		// init must follow setContentView, since setBodyview looks up views in the inflated
		// layout.
		init();
	}

	private void init() {
		// Clearing the refresh flag here means the onResume that follows onCreate, or follows
		// onRestart, sees false and does not load a second time.
		if (TextUntil.isValidate(GlobalBuffer.userId)) {
			GlobalBuffer.isUpdateBills = false;
		}
		// Views are bound before the request is queued because the response callback uses
		// lv_consume, lv_withdraw, lv_rechange and tv_identify.
		setBodyview();
		httpget();
	}
	
	private void httpget() {
		// The loading dialog stays up while the request is in flight; the success and error
		// listeners both dismiss it.
		final Dialog progressDialog = DialogTool.getQueryLoadingDialog(this);
		progressDialog.show();
		// A GET without a body or query; the user is identified only by the headers built in
		// getHeaders below.
		StringRequest sr = new StringRequest(Method.GET, "http://203.0.113.10:8081/NBBT/rest/client/user/userBills.action",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						progressDialog.dismiss();
						try {
							JSONObject jo = new JSONObject(response);
							// A reply that Res.isSuccess rejects, a parse failure and a network
							// error all end in the same no-bills toast.
							if (Res.isSuccess(jo)) {
								Trace.e("bill-----------------  " + response);
								
								JSONObject person=(JSONObject) new JSONTokener(response).nextValue();
								// getJSONObject throws JSONException when "response" is missing or
								// not an object, which lands in the catch block and shows the
								// toast.
								JSONObject jo_bills = person.getJSONObject("response");
								String str_bills = jo_bills.toString();
								if (str_bills.equals("null") || !TextUntil.isValidate(str_bills)){
									UIHelper.showMyToast(BillsActivity.this, "无账单信息");
								}else {
									((TextView)findViewById(R.id.tv_money)).setText(jo_bills.optString("cash_value") + "元");
									((TextView)findViewById(R.id.tv_count)).setText(jo_bills.optString("voucher_value") + "元");
									
									// The balance texts are already set when this lookup runs, so
									// a missing tCustomerInfo still leaves them on screen and
									// skips everything after it.
									JSONObject jo_tCustomerInfo = jo_bills.getJSONObject("tCustomerInfo");
									isrz = jo_tCustomerInfo.optString("isrz");
									// Only "0" and "1" change the text; any other value leaves the
									// label from the layout, and the tips text is hidden only when
									// verified.
									if (isrz.equals("0")){
										tv_identify.setText("实名认证");
									}else if (isrz.equals("1")) {
										tv_identify.setText("已认证");
										((TextView)findViewById(R.id.tv_tips)).setVisibility(View.GONE);
									}
									
									// The lists are cleared before refilling so a reload from
									// onResume or onRestart does not append a second copy of every
									// row.
									list_withdraw.clear();
									list_consume.clear();
									list_charge.clear();
									// getJSONArray throws when a list key is missing; the catch
									// block then skips the remaining lists and the adapter calls,
									// so lists after it stay cleared.
									JSONArray ja_withdraw = jo_bills.getJSONArray("tocashList");
									String str_withdraw = ja_withdraw.toString();
									if (!str_withdraw.equals("null") && TextUntil.isValidate(str_withdraw)) {
										for (int i=0;i<ja_withdraw.length();i++) {
											JSONObject jo_withdraw = ja_withdraw.getJSONObject(i);
											Map<String, Object> map_withdraw = new HashMap<String, Object>();
											map_withdraw.put("date", jo_withdraw.optString("tocash_date"));
											map_withdraw.put("value", jo_withdraw.optString("cash_value"));
											list_withdraw.add(map_withdraw);
										}
										// The loop adds one map per element, so size equals the
										// array length: [] sets "0" and a two-element array sets
										// "1".
										if (list_withdraw.size() == 0){
											isnorecord_withdraw = "0";
										}else {
											isnorecord_withdraw = "1";
										}
									}
									
									JSONArray ja_consume = jo_bills.getJSONArray("consumeList");
									String str_consume = ja_consume.toString();
									if (!str_consume.equals("null") && TextUntil.isValidate(str_consume)) {
										for (int i=0;i<ja_consume.length();i++) {
											JSONObject jo_consume = ja_consume.getJSONObject(i);
											Map<String, Object> map_consume = new HashMap<String, Object>();
											map_consume.put("date", jo_consume.optString("consume_date"));
											// A consumption row's value is the sum of its voucher,
											// dj and cash parts, and a blank part counts as 0:
											// voucher "5", dj "" and cash "12.5" give 17.5.
											float voucherValue = 0,depositValue = 0,cashValue = 0;
											if (TextUntil.isValidate(jo_consume.optString("voucher_value"))) {
												voucherValue = Float.valueOf(jo_consume.optString("voucher_value"));
											}if (TextUntil.isValidate(jo_consume.optString("dj_value"))) {
												depositValue = Float.valueOf(jo_consume.optString("dj_value"));
											}if (TextUntil.isValidate(jo_consume.optString("cash_value"))) {
												cashValue = Float.valueOf(jo_consume.optString("cash_value"));
											}
											// Concatenating a float with "" gives its Java text
											// form, such as "17.5", or "20.0" for a whole amount.
											map_consume.put("value", (voucherValue+depositValue+cashValue)+"");
											list_consume.add(map_consume);
										}
										if (list_consume.size() == 0){
											isnorecord_consume = "0";
										}else {
											isnorecord_consume = "1";
										}
									}
									
									JSONArray ja_charge = jo_bills.getJSONArray("chargeList");
									String str_charge = ja_charge.toString();
									if (!str_charge.equals("null") && TextUntil.isValidate(str_charge)) {
										for (int i=0;i<ja_charge.length();i++) {
											JSONObject jo_charge = ja_charge.getJSONObject(i);
											Map<String, Object> map_charge = new HashMap<String, Object>();
											map_charge.put("date", jo_charge.optString("charge_date"));
											map_charge.put("value", jo_charge.optString("charge_value"));
											list_charge.add(map_charge);
										}
										if (list_charge.size() == 0){
											isnorecord_charge = "0";
										}else {
											isnorecord_charge = "1";
										}
									}
									
									// Adapters are set on all three lists here, but visibility is
									// not changed, so which list shows first depends on the layout
									// until a record button is tapped.
									lv_consume.setAdapter(new WithdrawAdapter(BillsActivity.this, list_consume));
									lv_withdraw.setAdapter(new WithdrawAdapter(BillsActivity.this, list_withdraw));
									lv_rechange.setAdapter(new WithdrawAdapter(BillsActivity.this, list_charge));
								}
							}else {
								UIHelper.showMyToast(BillsActivity.this, "无账单信息");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							UIHelper.showMyToast(BillsActivity.this, "无账单信息");
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						progressDialog.dismiss();
						UIHelper.showMyToast(BillsActivity.this, "无账单信息");
						Trace.e(error.toString());
					}
				}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("userId",GlobalBuffer.userId);
				params.put("token",GlobalBuffer.token);
				return params;
			}
		};

		// Sets a 10-second timeout with Volley's default retry count and backoff.
		sr.setRetryPolicy(new DefaultRetryPolicy(10000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		GlobalBuffer.getRequestQueue().add(sr);
	}
	
	// 设置头部和主体的布局
	private void setBodyview() {
		// head
		// 返回
		back = (LinearLayout) findViewById(R.id.backLayout);
		// The back area is hidden unless shown here; its clicks reach onClick, which finishes the
		// activity.
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);

		// 标题
		title = (TextView) findViewById(R.id.main_head_title);
		title.setText("我的账户");
		
		// listview
		lv_consume = (ListView) findViewById(R.id.lv_consume);
		lv_withdraw = (ListView) findViewById(R.id.lv_withdraw);
		lv_rechange = (ListView) findViewById(R.id.lv_rechange);
		
		tv_identify = (TextView) findViewById(R.id.tv_identify);
		// Every clickable view in this screen uses the activity as its listener, and onClick tells
		// them apart by view id.
		tv_identify.setOnClickListener(this);
		
		((TextView)findViewById(R.id.tv_rechange)).setOnClickListener(this);
		((TextView)findViewById(R.id.tv_withdraw)).setOnClickListener(this);
		
		tv_consume_record = (TextView) findViewById(R.id.tv_consume_record);
		tv_consume_record.setOnClickListener(this);
		tv_withdraw_record = (TextView) findViewById(R.id.tv_withdraw_record);
		tv_withdraw_record.setOnClickListener(this);
		tv_rechange_record = (TextView) findViewById(R.id.tv_rechange_record);
		tv_rechange_record.setOnClickListener(this);
		tv_rechange_record.setOnClickListener(this);
		
		// A single no-record text is shared by the three record lists; each record case sets its
		// wording before showing it.
		tv_norecord = (TextView) findViewById(R.id.tv_norecord);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.bill, menu);
		return true;
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		//点击返回
		case R.id.backLayout:
			finish();
			break;
		//点击实名认证
		case R.id.tv_identify:
			// Unverified users go to the verification form; every other state goes to the
			// verified-details screen.
			if (isrz.equals("0")) {
				//实名认证
				Intent intent_identify = new Intent(BillsActivity.this, NameConfirmActivity.class);
				startActivity(intent_identify);
			}else {
				//已实名认证
				Intent intent_identify = new Intent(BillsActivity.this, AlreadyNameActivity.class);
				startActivity(intent_identify);
			}
			
			break;
		//点击充值
		case R.id.tv_rechange:
			startActivity(new Intent(BillsActivity.this, RechangeActivity.class));
			break;
		//点击提现
		case R.id.tv_withdraw:
			// The custom layout is installed on the dialog window after show(), and the OK and
			// cancel views are then looked up in that window.
			final AlertDialog alert = new AlertDialog.Builder(BillsActivity.this).create();
			alert.show();
			Window window = alert.getWindow();
			window.setContentView(R.layout.alert_delete);
			((TextView)window.findViewById(R.id.tv_text)).setText("有余额提现，确定进行操作？");
			((TextView)window.findViewById(R.id.tv_ok)).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// withdraw only queues the request, so the dialog closes at once while the
					// loading dialog from withdraw takes over.
					withdraw();
					alert.dismiss();
				}
			});
			((TextView)window.findViewById(R.id.tv_cancel)).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					alert.dismiss();
				}
			});
			break;
		//点击消费记录
		case R.id.tv_consume_record:
			// Each record case follows one pattern: hide the shared empty text, give the chosen
			// button the blue background with white text, reset the other two, hide the other two
			// lists, then show this list or the empty text by its flag.
			tv_norecord.setVisibility(View.GONE);
			tv_consume_record.setBackgroundResource(R.drawable.bg_textblue);
			tv_consume_record.setTextColor(Color.parseColor("#ffffff"));
			tv_withdraw_record.setBackgroundResource(R.drawable.bg_textrou);
			tv_withdraw_record.setTextColor(Color.parseColor("#1d458b"));
			tv_rechange_record.setBackgroundResource(R.drawable.bg_textrou);
			tv_rechange_record.setTextColor(Color.parseColor("#1d458b"));
			
			lv_withdraw.setVisibility(View.GONE);
			lv_rechange.setVisibility(View.GONE);
			
			// While the flag is still "", neither branch runs, so the list keeps its current
			// visibility and no empty text appears.
			if (isnorecord_consume.equals("0")) {
				lv_consume.setVisibility(View.GONE);
				tv_norecord.setText("无消费记录");
				tv_norecord.setVisibility(View.VISIBLE);
			}else if (isnorecord_consume.equals("1")) {
				lv_consume.setVisibility(View.VISIBLE);
			}
			// Re-setting an adapter over the same list makes the ListView rebind its rows to the
			// list's current contents.
			lv_consume.setAdapter(new WithdrawAdapter(BillsActivity.this, list_consume));
			break;
		//点击提现记录
		case R.id.tv_withdraw_record:
			tv_norecord.setVisibility(View.GONE);
			tv_consume_record.setBackgroundResource(R.drawable.bg_textrou);
			tv_consume_record.setTextColor(Color.parseColor("#1d458b"));
			tv_withdraw_record.setBackgroundResource(R.drawable.bg_textblue);
			tv_withdraw_record.setTextColor(Color.parseColor("#ffffff"));
			tv_rechange_record.setBackgroundResource(R.drawable.bg_textrou);
			tv_rechange_record.setTextColor(Color.parseColor("#1d458b"));
			
			lv_consume.setVisibility(View.GONE);
			lv_rechange.setVisibility(View.GONE);
			
			if (isnorecord_withdraw.equals("0")) {
				lv_withdraw.setVisibility(View.GONE);
				tv_norecord.setText("无提现记录");
				tv_norecord.setVisibility(View.VISIBLE);
			}else if (isnorecord_withdraw.equals("1")) {
				lv_withdraw.setVisibility(View.VISIBLE);
			}
			lv_withdraw.setAdapter(new WithdrawAdapter(BillsActivity.this, list_withdraw));
			break;
		//点击充值记录
		case R.id.tv_rechange_record:
			tv_norecord.setVisibility(View.GONE);
			tv_consume_record.setBackgroundResource(R.drawable.bg_textrou);
			tv_consume_record.setTextColor(Color.parseColor("#1d458b"));
			tv_withdraw_record.setBackgroundResource(R.drawable.bg_textrou);
			tv_withdraw_record.setTextColor(Color.parseColor("#1d458b"));
			tv_rechange_record.setBackgroundResource(R.drawable.bg_textblue);
			tv_rechange_record.setTextColor(Color.parseColor("#ffffff"));
			
			lv_consume.setVisibility(View.GONE);
			lv_withdraw.setVisibility(View.GONE);
			
			if (isnorecord_charge.equals("0")) {
				lv_rechange.setVisibility(View.GONE);
				tv_norecord.setText("无充值记录");
				tv_norecord.setVisibility(View.VISIBLE);
			}else if (isnorecord_charge.equals("1")) {
				lv_rechange.setVisibility(View.VISIBLE);
			}
			lv_rechange.setAdapter(new WithdrawAdapter(BillsActivity.this, list_charge));
			break;
		default:
			break;
		}
	}

	/**
	 * Sends the withdrawal request with the same headers as httpget and toasts the server's
	 * "message" on success; a rejected reply, parse error or network error is only logged and
	 * shows no toast.
	 */
	private void withdraw() {
		final Dialog progressDialog = DialogTool.getQueryLoadingDialog(this);
		progressDialog.show();
		StringRequest sr = new StringRequest(Method.GET, "http://203.0.113.10:8081/NBBT/rest/client/user/saveToCash.action",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						progressDialog.dismiss();
						try {
							Trace.e("111111111ss---------------------------------" + response);
							JSONObject jo = new JSONObject(response);
							if (Res.isSuccess(jo)) {
								UIHelper.showMyToast(BillsActivity.this, jo.optString("message"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						progressDialog.dismiss();
						Trace.e(error.toString());
					}
				}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("userId",GlobalBuffer.userId);
				params.put("token",GlobalBuffer.token);
				return params;
			}
		};

		// With zero retries a timed-out withdrawal is sent once and not repeated by Volley; the
		// timeout is still 10 seconds.
		sr.setRetryPolicy(new DefaultRetryPolicy(10000,
				0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		GlobalBuffer.getRequestQueue().add(sr);
	}

	/**
	 * Renders every record list: each row inflates list_bills and shows the map's "date" and
	 * "value" entries.
	 */
	public class WithdrawAdapter extends BaseAdapter {

		private Context context;
		private List<Map<String, Object>> data;
		private LayoutInflater layoutInflater;


		public WithdrawAdapter(Context context, List<Map<String, Object>> data) {
			this.context = context;
			// The adapter keeps the caller's list object, so later clear and add calls on
			// list_consume, list_withdraw or list_charge change what it reports.
			this.data = data;
			layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// position是当前的条目
			ViewHolder viewHolder = null;
			// 如果convertView为空
			if (convertView == null) {
				// 新建viewHolder
				viewHolder = new ViewHolder();
				// 从布局文件拿到布局
				convertView = layoutInflater
						.inflate(R.layout.list_bills, null);
				viewHolder.tv_bills_date = (TextView) convertView.findViewById(R.id.tv_bills_date);
				viewHolder.tv_bills_value = (TextView) convertView.findViewById(R.id.tv_bills_value);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The casts hold because httpget puts only Strings under "date" and "value".
			viewHolder.tv_bills_date.setText((String) data.get(position).get("date"));
			viewHolder.tv_bills_value.setText((String) data.get(position).get("value"));
			return convertView;
		}

		public final class ViewHolder {
			public TextView tv_bills_date;
			public TextView tv_bills_value;
		}
	}

	/**
	 * Binds rows exactly like WithdrawAdapter, with the same layout, keys and ViewHolder
	 * recycling.
	 */
	public class RechangeAdapter extends BaseAdapter {

		private Context context;
		private List<Map<String, Object>> data;
		private LayoutInflater layoutInflater;


		public RechangeAdapter(Context context, List<Map<String, Object>> data) {
			this.context = context;
			this.data = data;
			layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// position是当前的条目
			ViewHolder viewHolder = null;
			// 如果convertView为空
			if (convertView == null) {
				// 新建viewHolder
				viewHolder = new ViewHolder();
				// 从布局文件拿到布局
				convertView = layoutInflater
						.inflate(R.layout.list_bills, null);
				viewHolder.tv_bills_date = (TextView) convertView.findViewById(R.id.tv_bills_date);
				viewHolder.tv_bills_value = (TextView) convertView.findViewById(R.id.tv_bills_value);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.tv_bills_date.setText((String) data.get(position).get("date"));
			viewHolder.tv_bills_value.setText((String) data.get(position).get("value"));
			return convertView;
		}

		public final class ViewHolder {
			public TextView tv_bills_date;
			public TextView tv_bills_value;
		}
	}

	/**
	 * Also identical in behavior to WithdrawAdapter: it shows a list of "date"/"value" maps using
	 * list_bills rows.
	 */
	public class ConsumeAdapter extends BaseAdapter {

		private Context context;
		private List<Map<String, Object>> data;
		private LayoutInflater layoutInflater;


		public ConsumeAdapter(Context context, List<Map<String, Object>> data) {
			this.context = context;
			this.data = data;
			layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return data.size();
		}
 
		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// position是当前的条目
			ViewHolder viewHolder = null;
			// 如果convertView为空
			if (convertView == null) {
				// 新建viewHolder
				viewHolder = new ViewHolder();
				// 从布局文件拿到布局
				convertView = layoutInflater
						.inflate(R.layout.list_bills, null);
				viewHolder.tv_bills_date = (TextView) convertView.findViewById(R.id.tv_bills_date);
				viewHolder.tv_bills_value = (TextView) convertView.findViewById(R.id.tv_bills_value);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.tv_bills_date.setText((String) data.get(position).get("date"));
			viewHolder.tv_bills_value.setText((String) data.get(position).get("value"));
			return convertView;
		}

		public final class ViewHolder {
			public TextView tv_bills_date;
			public TextView tv_bills_value;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The flag is reset before reloading so this runs once per request; with a valid user id,
		// the layout is inflated again, which resets the button highlights and list visibility,
		// and init binds the new views and fetches again.
		if (GlobalBuffer.isUpdateBills) {
			GlobalBuffer.isUpdateBills = false;
			if (TextUntil.isValidate(GlobalBuffer.userId)) {
				setContentView(R.layout.activity_bill);
				init();
			}
		}
	}
	
	@Override
	public void onRestart() {
		super.onRestart();
		// onRestart runs before onResume, so this init clears isUpdateBills first when the user id
		// is valid, and the onResume that follows sees false and skips its own reload.
		init();
	}
}
