/*
 * Shows the details of one order from a JSON string passed in the launching Intent under "data",
 * and sends clicks on share, evaluate, elder, reorder and back to their screens. onCreate calls
 * init, which runs setBodyView and then jsondata; the order matters because jsondata reads the
 * data field and the view fields that setBodyView fills. The order's status decides which action
 * labels, the reorder button and the rating section stay visible. getGapCount turns the parsed
 * start and end dates into the inclusive day count shown beside the period. onResume rebuilds the
 * whole screen from the extra whenever the shared GlobalBuffer.isUpdateDetail flag is set; a done
 * share or rating is written into the extra first, by onActivityResult.
 */
package com.lanrelio.nursingclient.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrelio.nursingclient.BaseActivity;
import com.lanrelio.nursingclient.R;
import com.lanrelio.nursingclient.util.TextUntil;
import com.lanrelio.nursingclient.util.Trace;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout back;
	private TextView title;
	private RatingBar rb_appraise_nurse, rb_appraise_housekeeping,
			rb_appraise_careless, rb_appraise_love, rb_appraise_patiences;
	/**
	 * Filled by jsondata from the order JSON and later copied into Intent extras by onClick, so
	 * they stay null until jsondata has parsed a valid order.
	 */
	private String data, orderTypeId, nursrid, oldid, orderid, hldz, price;
	private TextView tv_appraise, tv_share, tv_description, mOrderType;
	private Button btn_orderagain;
	/**
	 * Parsed from the first ten characters of orderbegin and orderend; they are used only to
	 * compute the day count.
	 */
	private Date startdate, enddata;
	/**
	 * The same request code is used for both the share and the evaluate screens.
	 */
	private int requestCode_city=2; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, this, OrderDetailActivity.class);
		setContentView(R.layout.activity_order_detail);
		init();
	}

	private void init() {
		// Clears the update flag on each build, but only when the user id passes the check, so a
		// flag raised later makes onResume rebuild once.
		if(TextUntil.isValidate(GlobalBuffer.userId)){
			GlobalBuffer.isUpdateDetail=false;
		}
		setBodyView();
		jsondata();
	}

	private void jsondata() {
		// When data fails the check nothing is parsed, and every view keeps its layout default.
		boolean validate = TextUntil.isValidate(data);
		try {
			if (validate) {
				Trace.e("detail--------------------   " + data);
				JSONObject jsonOrder = new JSONObject(data);
				((TextView) findViewById(R.id.mOrderNum)).setText(jsonOrder
						.optString("ordercode"));

				// Only the first care entry is read; a missing "care" array throws JSONException,
				// which the outer catch takes, leaving the later views unfilled.
				JSONArray ja_type = jsonOrder.getJSONArray("care");
				JSONObject care = ja_type.getJSONObject(0);
				oldid = jsonOrder.optString("oldid");
				((TextView) findViewById(R.id.mOrderolder)).setText(jsonOrder
						.optString("callname"));
				((TextView) findViewById(R.id.mOrderNurser)).setText(jsonOrder
						.optString("name"));
				nursrid = jsonOrder.optString("nursrid");
				orderid = jsonOrder.optString("orderid");
				hldz = jsonOrder.optString("hldz");
				mOrderType.setText(care.optString("care_name"));
				orderTypeId = care.optString("care_id");
				price=care.optString("price");
				// Keeps the first ten characters so that a value beginning with a date in the
				// yyyy-MM-dd pattern of the formatter below can be shown and parsed without its
				// time part.
				String starttime = jsonOrder.optString("orderbegin").toString()
						.substring(0, 10);
				String endtime = jsonOrder.optString("orderend").toString()
						.substring(0, 10);
				((TextView) findViewById(R.id.mOrderPeriod)).setText(starttime
						+ "~" + endtime);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				// A parse failure is only printed, and the date fields keep their earlier values.
				try {
					startdate = sdf.parse(starttime);
					enddata = sdf.parse(endtime);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// The count is inclusive: a start and end on the same calendar day gives 1.
				String days = getGapCount(startdate, enddata) + "天";
				((TextView) findViewById(R.id.mOrderDays)).setText(days);

				((TextView) findViewById(R.id.mOrderDeposit)).setText(jsonOrder
						.optString("frontmoney"));
				((TextView) findViewById(R.id.mOrderCost)).setText(jsonOrder
						.optString("totleamount"));

				// Status "8" keeps both action labels, and each is enabled only while its flag
				// (isfx for share, ispj for evaluate) is not "1"; a flagged label turns gray and
				// gets no listener.
				if (jsonOrder.optString("status").equals("8")) {
					if (jsonOrder.optString("isfx").equals("1")) {
						tv_share.setText("已分享");
						tv_share.setBackgroundResource(R.drawable.bg_detail_gray);
					} else {
						tv_share.setText("分享");
						tv_share.setOnClickListener(this);
						tv_share.setBackgroundResource(R.drawable.bg_detail_blue);
					}
					if (jsonOrder.optString("ispj").equals("1")) {
						tv_appraise.setText("已评价");
						tv_appraise
								.setBackgroundResource(R.drawable.bg_detail_gray);
						tv_appraise.setClickable(false);
					} else {
						tv_appraise.setText("评价");
						tv_appraise.setOnClickListener(this);
						tv_appraise
								.setBackgroundResource(R.drawable.bg_detail_blue);
					}
					JSONArray ja_commentInfo = jsonOrder
							.getJSONArray("commentInfo");
					// An empty array serializes as "[]", two characters, so any length of 10 or
					// less counts as no comment and shows zero stars with the no-comment text.
					if(ja_commentInfo.toString().length()>10){
						JSONObject jo_commentInfo = ja_commentInfo
								.getJSONObject(0);
						// ax decides for all five scores at once; when it is present, the five
						// keys are expected to hold whole numbers, each of which becomes a star
						// rating.
						if(TextUntil.isValidate(jo_commentInfo
								.optString("ax"))){
							long long_commentaverageax = Long
									.parseLong(jo_commentInfo.optString("ax"));
							rb_appraise_love.setRating(long_commentaverageax);
							long long_commentaveragexx = Long
									.parseLong(jo_commentInfo.optString("xx"));
							rb_appraise_careless.setRating(long_commentaveragexx);
							long long_commentaveragenx = Long
									.parseLong(jo_commentInfo.optString("nx"));
							rb_appraise_patiences.setRating(long_commentaveragenx);
							long long_commentaveragejz = Long
									.parseLong(jo_commentInfo.optString("jz"));
							rb_appraise_housekeeping.setRating(long_commentaveragejz);
							long long_commentaveragehl = Long
									.parseLong(jo_commentInfo.optString("hl"));
							rb_appraise_nurse.setRating(long_commentaveragehl);
						}else{
							rb_appraise_love.setRating(0);
							rb_appraise_careless.setRating(0);
							rb_appraise_patiences.setRating(0);
							rb_appraise_housekeeping.setRating(0);
							rb_appraise_nurse.setRating(0);
						}
						tv_description.setText(jo_commentInfo
								.optString("memo"));
					}else{
						rb_appraise_love.setRating(0);
						rb_appraise_careless.setRating(0);
						rb_appraise_patiences.setRating(0);
						rb_appraise_nurse.setRating(0);
						rb_appraise_housekeeping.setRating(0);
						tv_description.setText("未评价");
					}
				} else if (jsonOrder.optString("status").equals("7")) {
					tv_appraise.setVisibility(View.GONE);
					tv_share.setVisibility(View.GONE);
					JSONArray ja_commentInfo = jsonOrder
							.getJSONArray("commentInfo");
					if(ja_commentInfo.toString().length()>10){
						JSONObject jo_commentInfo = ja_commentInfo
								.getJSONObject(0);
						if(TextUntil.isValidate(jo_commentInfo
								.optString("ax"))){
							long long_commentaverageax = Long
									.parseLong(jo_commentInfo.optString("ax"));
							rb_appraise_love.setRating(long_commentaverageax);
							long long_commentaveragexx = Long
									.parseLong(jo_commentInfo.optString("xx"));
							rb_appraise_careless.setRating(long_commentaveragexx);
							long long_commentaveragenx = Long
									.parseLong(jo_commentInfo.optString("nx"));
							rb_appraise_patiences.setRating(long_commentaveragenx);
							long long_commentaveragejz = Long
									.parseLong(jo_commentInfo.optString("jz"));
							rb_appraise_housekeeping.setRating(long_commentaveragejz);
							long long_commentaveragehl = Long
									.parseLong(jo_commentInfo.optString("hl"));
							rb_appraise_nurse.setRating(long_commentaveragehl);
						}else{
							rb_appraise_love.setRating(0);
							rb_appraise_careless.setRating(0);
							rb_appraise_patiences.setRating(0);
							rb_appraise_housekeeping.setRating(0);
							rb_appraise_nurse.setRating(0);
						}
						tv_description.setText(jo_commentInfo
								.optString("memo"));
					}else{
						rb_appraise_love.setRating(0);
						rb_appraise_careless.setRating(0);
						rb_appraise_patiences.setRating(0);
						rb_appraise_nurse.setRating(0);
						rb_appraise_housekeeping.setRating(0);
						tv_description.setText("未评价");
					}
				}else if(jsonOrder.optString("status").equals("2")){
					tv_appraise.setVisibility(View.GONE);
					tv_share.setVisibility(View.GONE);
					btn_orderagain.setVisibility(View.GONE);
					JSONArray ja_commentInfo = jsonOrder
							.getJSONArray("commentInfo");
					if(ja_commentInfo.toString().length()>10){
						JSONObject jo_commentInfo = ja_commentInfo
								.getJSONObject(0);
						if(TextUntil.isValidate(jo_commentInfo
								.optString("ax"))){
							long long_commentaverageax = Long
									.parseLong(jo_commentInfo.optString("ax"));
							rb_appraise_love.setRating(long_commentaverageax);
							long long_commentaveragexx = Long
									.parseLong(jo_commentInfo.optString("xx"));
							rb_appraise_careless.setRating(long_commentaveragexx);
							long long_commentaveragenx = Long
									.parseLong(jo_commentInfo.optString("nx"));
							rb_appraise_patiences.setRating(long_commentaveragenx);
							long long_commentaveragejz = Long
									.parseLong(jo_commentInfo.optString("jz"));
							rb_appraise_housekeeping.setRating(long_commentaveragejz);
							long long_commentaveragehl = Long
									.parseLong(jo_commentInfo.optString("hl"));
							rb_appraise_nurse.setRating(long_commentaveragehl);
						}else{
							rb_appraise_love.setRating(0);
							rb_appraise_careless.setRating(0);
							rb_appraise_patiences.setRating(0);
							rb_appraise_housekeeping.setRating(0);
							rb_appraise_nurse.setRating(0);
						}
						tv_description.setText(jo_commentInfo
								.optString("memo"));
					}else{
						rb_appraise_love.setRating(0);
						rb_appraise_careless.setRating(0);
						rb_appraise_patiences.setRating(0);
						rb_appraise_nurse.setRating(0);
						rb_appraise_housekeeping.setRating(0);
						tv_description.setText("未评价");
					}
				} else {   //其他状态
					tv_appraise.setVisibility(View.GONE);
					tv_share.setVisibility(View.GONE);
					btn_orderagain.setVisibility(View.GONE);
					((RelativeLayout)findViewById(R.id.rl_label_evaluation)).setVisibility(View.GONE);
					((LinearLayout)findViewById(R.id.ll_value_evaluation)).setVisibility(View.GONE);
				}
			}
		} catch (JSONException e) {
			// A JSON error stops filling partway through; views set before the failing key keep
			// the values they were given.
			e.printStackTrace();
		}
	}

	/**
	 * Reads the Intent extra and binds every view field; it must run before jsondata, which
	 * dereferences these fields.
	 */
	private void setBodyView() {
		data = getIntent().getStringExtra("data");
		title = (TextView) findViewById(R.id.main_head_title);
		title.setText("订单详情");
		back = (LinearLayout) findViewById(R.id.backLayout);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);

		tv_appraise = (TextView) findViewById(R.id.tv_appraise);
		tv_share = (TextView) findViewById(R.id.tv_share);

		rb_appraise_love = (RatingBar) findViewById(R.id.rb_appraise_love);

		rb_appraise_careless = (RatingBar) findViewById(R.id.rb_appraise_careless);
		rb_appraise_housekeeping = (RatingBar) findViewById(R.id.rb_appraise_housekeeping);
		rb_appraise_nurse = (RatingBar) findViewById(R.id.rb_appraise_nurse);

		rb_appraise_patiences = (RatingBar) findViewById(R.id.rb_appraise_patiences);

		tv_description = (TextView) findViewById(R.id.tv_description);

		btn_orderagain = ((Button) findViewById(R.id.btn_orderagain));
		btn_orderagain.setOnClickListener(this);
		mOrderType = (TextView) findViewById(R.id.mOrderType);
		
		((LinearLayout) findViewById(R.id.ll_Orderolder)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.ll_OrderNurser)).setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.order_detail, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.tv_share:

			Intent intent_share = new Intent();
			intent_share.putExtra("orderid", orderid);
			intent_share.setClass(OrderDetailActivity.this, AlertShareActivity.class);
			// Opened for a result under requestCode_city; onActivityResult marks the order shared.
			startActivityForResult(intent_share, requestCode_city);
			break;
		case R.id.ll_Orderolder:
			intent = new Intent(this, NursedManActivity.class);
			// oldid comes from the parsed order, so it stays null if the JSON could not be read.
			intent.putExtra("oldId", oldid);
			startActivity(intent);
			break;
		case R.id.tv_appraise:
			Intent intent_appraise = new Intent();
			intent_appraise.putExtra("nursrid", nursrid);
			intent_appraise.putExtra("orderid", orderid);
			intent_appraise.setClass(OrderDetailActivity.this,
					EvaluationActivity.class);
			startActivityForResult(intent_appraise, requestCode_city);
			break;
		case R.id.btn_orderagain:
			//老订单继续下单，进入OrderContinueActivity界面
			Intent targetIntent=new Intent(this, OrderContinueActivity.class);
			// Forwards the raw order JSON unchanged, so the next screen parses the same fields
			// itself.
			targetIntent.putExtra("orderInfo", data);
			startActivity(targetIntent);
			break;
		case R.id.backLayout:
			this.finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Truncates both dates to local midnight, so the time of day cannot change the result. It then
	 * divides the millisecond gap by 86,400,000 and adds one. For example, 09:00 on one day to
	 * 08:00 three days later gives midnights three days apart, so 3 + 1 = 4.
	 */
	public static int getGapCount(Date startDate, Date endDate) {
		Calendar fromCalendar = Calendar.getInstance();
		fromCalendar.setTime(startDate);
		fromCalendar.set(Calendar.HOUR_OF_DAY, 0);
		fromCalendar.set(Calendar.MINUTE, 0);
		fromCalendar.set(Calendar.SECOND, 0);
		fromCalendar.set(Calendar.MILLISECOND, 0);

		Calendar toCalendar = Calendar.getInstance();
		toCalendar.setTime(endDate);
		toCalendar.set(Calendar.HOUR_OF_DAY, 0);
		toCalendar.set(Calendar.MINUTE, 0);
		toCalendar.set(Calendar.SECOND, 0);
		toCalendar.set(Calendar.MILLISECOND, 0);

		return (int) ((toCalendar.getTime().getTime() - fromCalendar.getTime()
				.getTime()) / (1000 * 60 * 60 * 24))+1;
	}
	/** A done share or rating goes into the order's extra, and onResume rebuilds the screen from it. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent result) {
		super.onActivityResult(requestCode, resultCode, result);
		if (requestCode == requestCode_city && resultCode == RESULT_OK && TextUntil.isValidate(data)) {
			try {
				JSONObject jsonOrder = new JSONObject(data);
				if (result != null && result.hasExtra("commentInfo")) {
					jsonOrder.put("ispj", "1").put("commentInfo",
							new JSONArray().put(new JSONObject(result.getStringExtra("commentInfo"))));
				} else {
					jsonOrder.put("isfx", "1");
				}
				getIntent().putExtra("data", jsonOrder.toString());
				GlobalBuffer.isUpdateDetail = true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag is cleared before the rebuild so the next resume does not rebuild again; the
		// layout is inflated again and init rereads the "data" extra.
		if(GlobalBuffer.isUpdateDetail){
			GlobalBuffer.isUpdateDetail=false;
			if(TextUntil.isValidate(GlobalBuffer.userId)){
				setContentView(R.layout.activity_order_detail);
				init();
			}
		}
	}
}
