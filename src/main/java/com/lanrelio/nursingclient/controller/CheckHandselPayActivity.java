/*
 * Fills a read-only deposit payment summary from the JSON order passed as the "orderInfo" extra:
 * booking date, inclusive day count, free days from the first comment entry, chargeable days,
 * total, deposit percentage and the first bill's payment. If that bill already has a pay date, its
 * date and payment type are shown and the pay button is hidden. Otherwise the date and type rows
 * are hidden, and the button opens OrderPaymentsAgainActivity with the same order string. A
 * JSONException stops filling at the failing field and is only printed.
 */
package com.lanrelio.nursingclient.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrelio.nursingclient.BaseActivity;
import com.lanrelio.nursingclient.R;
import com.lanrelio.nursingclient.util.TextUntil;
import com.lanrelio.nursingclient.util.Trace;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckHandselPayActivity extends BaseActivity implements
		View.OnClickListener {

	// header部件
	private TextView tvTitle;

	private LinearLayout back;

	private Button mOrderPayCommitBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, this, CheckHandselPayActivity.class);
		setContentView(R.layout.check_handsel_pay);
		setView();
	}

	private void setView() {

		tvTitle = (TextView) findViewById(R.id.main_head_title);
		tvTitle.setText("定金支付信息");

		back = (LinearLayout) findViewById(R.id.backLayout);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);

		mOrderPayCommitBtn = (Button) findViewById(R.id.mOrderPayCommitBtn);
		mOrderPayCommitBtn.setOnClickListener(this);

		String orderInfo = getIntent().getStringExtra("orderInfo");
		Trace.e("orderInfo----------------------------------------    "
				+ orderInfo);

		try {
			JSONObject jo = new JSONObject(orderInfo);
			// Only the first ten characters, the yyyy-MM-dd part of a longer timestamp, are shown;
			// shorter values leave the view untouched.
			if (jo.optString("orderdate").length() >= 10) {
				((TextView) findViewById(R.id.checktime)).setText(jo
						.optString("orderdate").substring(0, 10));
			}
			// Begin and end default to empty strings, so a short or missing value fails parsing
			// below instead of throwing on substring.
			String date_begin = "";
			if (jo.optString("orderbegin").length() >= 10) {
				date_begin = jo.optString("orderbegin").substring(0, 10);
			}
			String date_end = "";
			if (jo.optString("orderend").length() >= 10) {
				date_end = jo.optString("orderend").substring(0, 10);
			}
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			Date beginDate = null;
			Date endDate = null;
			// If either date is blank or unparseable, the parse error is only printed and beginDate
			// or endDate stays null, so the day fields are left blank.
			try {
				beginDate = df.parse(date_begin);
				endDate = df.parse(date_end);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			int days = 0;
			if (beginDate != null && endDate != null) {
				long diff = endDate.getTime() - beginDate.getTime();
				// The day count includes both ends: equal begin and end dates give 0 / 86400000 +
				// 1 = 1, and an end three days after the begin gives 4.
				days = (int) (diff / (1000 * 60 * 60 * 24)) + 1;

				((TextView) findViewById(R.id.checkday)).setText(days + "");
			}

			int sl = 0;//免单天数
			// getJSONArray throws when commentInfo is absent, which skips every later field; an
			// empty array hides the free-days row and leaves sl at 0.
			if (jo.getJSONArray("commentInfo").length() >= 1) {
				JSONArray ja = jo.getJSONArray("commentInfo");
				JSONObject jo_res_commentInfo = ja.getJSONObject(0);
				sl = Integer.valueOf(jo_res_commentInfo.optString("sl"));// 免单天数
				((TextView) findViewById(R.id.checknomoney)).setText("免单" + sl
						+ "天");

			} else {
				((LinearLayout) findViewById(R.id.ll)).setVisibility(View.GONE);
			}
			
			// Chargeable days are the inclusive count minus the free days, for example 10 - 3 = 7.
			if (beginDate != null && endDate != null) {
				((TextView) findViewById(R.id.checkrealday)).setText((days - sl)+"");
			}

			((TextView) findViewById(R.id.checkall)).setText(jo
					.optString("totleamount"));

			String str_frontpercent = jo.optString("frontpercent");
			// frontpercent is a fraction: 0.3 becomes 30.0, whose first two characters give "30%".
			float frontpercent = Float.valueOf(str_frontpercent);
			float result = frontpercent * 100;
			((TextView) findViewById(R.id.banfenbi)).setText(String
					.valueOf(result).substring(0, 2) + "%");

			JSONArray ja_billList = jo.getJSONArray("billList");

			// Only the first bill is read; an empty billList throws here and skips the rest.
			JSONObject jo_pay = ja_billList.getJSONObject(0);

			((TextView) findViewById(R.id.checkdingjin)).setText(jo_pay
					.optString("totalpay"));

			if (TextUntil.isValidate(jo_pay.optString("paydate"))) {
				((TextView) findViewById(R.id.checkdate)).setText(jo_pay
						.optString("paydate").substring(0, 10));

				// Payment type codes map to labels: "01" is account payment, "02" is other, and
				// any other code shows an empty label.
				String type = jo_pay.optString("paytype");
				String text_type = "";
				if (type.equals("01")) {
					text_type = "账户支付";
				} else if (type.equals("02")) {
					text_type = "其他";
				}
				((TextView) findViewById(R.id.checkfangshi)).setText(text_type);
				((Button) findViewById(R.id.mOrderPayCommitBtn))
						.setVisibility(View.GONE);
			} else {

				((LinearLayout) findViewById(R.id.ll_paydate))
						.setVisibility(View.GONE);
				((LinearLayout) findViewById(R.id.ll_style))
						.setVisibility(View.GONE);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mOrderPayCommitBtn: // 执行支付

			// The order string is forwarded unchanged, with bill index 0 for the first bill
			// summarised on this screen.
			Intent i = new Intent(CheckHandselPayActivity.this,
					OrderPaymentsAgainActivity.class);
			i.putExtra("orderInfo",
					getIntent().getStringExtra("orderInfo"));
			i.putExtra("billIndex ", 0);
			startActivity(i);

			break;
		case R.id.backLayout:
			finish();
			break;
		}
	}

}
