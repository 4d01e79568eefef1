/*
 * Shows the price and care name from the first entry of the order-type JSON array passed in the
 * launching intent, and lets the user either go on to OrdersInformationActivity or edit the
 * elder's info. Editing opens AddOlderInfoOneActivity for a result under request code 1. When it
 * returns result code 1, the new oldInfo is posted with oldId to the server. The response array
 * then decides whether this activity or OrderHalfActivity is relaunched with the fresh data, and
 * the current instance finishes. The fields oldInfo, selectIdValue and careName carry values from
 * init to the click handlers.
 */
package com.lanrelio.nursingclient.controller;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderTotalActivity extends BaseActivity implements OnClickListener {

	/**
	 * Elder info string from the intent. It is replaced by the value returned from the edit screen
	 * before the refresh request is sent, and is forwarded to both follow-up screens.
	 */
	private String oldInfo;
	/**
	 * care_id of the first order-type entry. It stays null when the intent has no orderType extra
	 * or its JSON fails to parse, and is then forwarded as null.
	 */
	private String selectIdValue;
	private TextView mOrderTotalModify;
	private String careName;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, this, OrderTotalActivity.class);

		setContentView(R.layout.order_total);

		init();
	}

	private void init() {

		setBodyView();
		oldInfo = getIntent().getStringExtra("oldInfo");

		if (getIntent().hasExtra("orderType")) {

			try {
				JSONArray information = new JSONArray(getIntent().getStringExtra("orderType"));

				// Only the first element is read. An empty array makes get(0) throw JSONException,
				// which is logged below and leaves both views and fields unset.
				JSONObject object = (JSONObject) information.get(0);

				// optString yields an empty string for a missing key, so a missing care_id or
				// price shows as empty rather than failing.
				selectIdValue = object.optString("care_id");

				((TextView) findViewById(R.id.mOrderTotalCost)).setText(object.optString("price"));

				careName = object.optString("care_name");
				((TextView) findViewById(R.id.mOrderTotalNurseName)).setText(careName);

			} catch (JSONException e) {

				Trace.e("OrderTotalActivity init()  " + e);
			}
		}

	}

	private void setBodyView() {
		btnBack = (LinearLayout) findViewById(R.id.backLayout);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);

		tvTitle = (TextView) findViewById(R.id.main_head_title);
		tvTitle.setText("订单信息");

		findViewById(R.id.mOrderTotalNext).setOnClickListener(this);

		mOrderTotalModify = (TextView) findViewById(R.id.mOrderTotalModify);
		mOrderTotalModify.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		mOrderTotalModify.setOnClickListener(this);

	}

	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {

		case R.id.backLayout:
			finish();
			break;

		case R.id.mOrderTotalNext:
			intent = new Intent(this, OrdersInformationActivity.class);
			// Forwards the id and care name chosen in init, oldId taken straight from the
			// launching intent, and the current oldInfo, which may already hold an edited value.
			intent.putExtra("orderTypeId", selectIdValue);
			intent.putExtra("oldId", getIntent().getStringExtra("oldId"));
			intent.putExtra("oldInfo", oldInfo);
			intent.putExtra("careName", careName);// 护工类型名称
			startActivity(intent);
			break;

		case R.id.mOrderTotalModify:
			intent = new Intent(this, AddOlderInfoOneActivity.class);
			intent.putExtra("oldId", getIntent().getStringExtra("oldId"));
			intent.putExtra("oldInfo", oldInfo);
			intent.putExtra("isModify", true);
			// Request code 1 is what onActivityResult matches to recognise this edit screen's
			// reply.
			startActivityForResult(intent, 1);
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Both the request code and the result code must be 1. Any other outcome, such as backing
		// out of the edit screen, leaves this screen unchanged.
		if (requestCode == 1 && resultCode == 1) {
			oldInfo = data.getStringExtra("oldInfo");
			// oldId still comes from the original intent, because only oldInfo is returned by the
			// edit screen.
			getOrderTypeByVolley(getIntent().getStringExtra("oldId"), oldInfo);
		}
	}

	/**
	 * Sends oldId as a query parameter while a loading dialog is shown; both callbacks dismiss the
	 * dialog. On a successful status with a non-empty response array, the first element's
	 * care_type picks the screen to relaunch. A successful status with an empty response does
	 * nothing beyond closing the dialog.
	 */
	private void getOrderTypeByVolley(final String oldId, final String oldInfo) {

		final Dialog progressDialog = DialogTool.getQueryLoadingDialog(OrderTotalActivity.this);
		progressDialog.show();
		StringRequest sr = new StringRequest(Request.Method.POST, "http://203.0.113.10:8081/NBBT/rest/client/orders/interruptOrder.action?oldId=" + oldId, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				progressDialog.dismiss();
				try {
					Trace.e("getOrderTypeByVolley---------    " + response);
					JSONObject jo = new JSONObject(response);

					if (Res.isSuccess(jo)) {

						if (TextUntil.isValidate(jo.optString("response"))) {

							JSONArray orderType = new JSONArray(jo.optString("response"));

							if (orderType != null && orderType.length() > 0) {
								Intent intent;
								// Example: care_type "01" relaunches this same class with the new
								// data; any other value, including a missing one, opens
								// OrderHalfActivity.
								if ("01".equals(((JSONObject) orderType.get(0)).optString("care_type"))) {

									intent = new Intent(OrderTotalActivity.this, OrderTotalActivity.class);

								} else {

									intent = new Intent(OrderTotalActivity.this, OrderHalfActivity.class);
								}

								intent.putExtra("isFromOrder", true);
								// The raw response string is passed as orderType, so the
								// relaunched screen's init parses the same array again.
								intent.putExtra("orderType", jo.optString("response"));
								intent.putExtra("oldInfo", oldInfo);
								intent.putExtra("oldId", oldId);
								startActivity(intent);
								// Finishing here leaves only the relaunched screen, so back does
								// not return to the stale data.
								finish();
							}
						}

					} else {
						UIHelper.showMyToast(OrderTotalActivity.this, "获取失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					UIHelper.showMyToast(OrderTotalActivity.this, "提交失败");
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				progressDialog.dismiss();
				UIHelper.showMyToast(OrderTotalActivity.this, "获取失败");
				Trace.e(error.toString());
			}
		}) {
		};
		// Waits 10 seconds and retries once. Volley grows the timeout by the backoff multiplier,
		// so with 1 the retry waits 20 seconds before the error callback runs.
		sr.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1f));
		RequestQueue rq = GlobalBuffer.getRequestQueue();
		// The request runs asynchronously; Volley delivers both callbacks on the main thread, so
		// they can touch the dialog and show toasts.
		rq.add(sr);
	}

}
