/*
 * Runs the first booking step. The user picks a care recipient from the list screen, whose result
 * fills the summary views and stores the recipient's area and address in the "order" preferences,
 * or adds a new one. Next requires a chosen id; it then asks the server for that recipient's care
 * types and opens the full-care or partial-care order screen. It passes along the raw types, the
 * recipient JSON and the id.
 */
package com.lanrelio.nursingclient.controller;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预约第一步：选择受护人（或添加受护人），再按受护人取可选的护理类型，全护理进入
 * OrderTotalActivity，否则进入 OrderHalfActivity。
 */
public class OldBasicActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request code for the list screen; the result code the list must return is also 5, checked
	 * separately in onActivityResult.
	 */
	private final static int requestCode = 5;
	/**
	 * Both are set only by a result from the recipient list, so adding a new recipient here does
	 * not set them.
	 */
	private String oldId, oldInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, this, OldBasicActivity.class);
		setContentView(R.layout.activity_old_basic);
		btnBack = (LinearLayout) findViewById(R.id.backLayout);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.main_head_title);
		tvTitle.setText("选择受护人");
		findViewById(R.id.rl_choose_old).setOnClickListener(this);
		findViewById(R.id.tv_add_old).setOnClickListener(this);
		findViewById(R.id.btn_next).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.backLayout:
			finish();
			break;
		case R.id.rl_choose_old:// 从我的受护人中选择
			intent = new Intent(this, ListOfOldersActivity.class);
			intent.putExtra("isFromOrder", true);
			startActivityForResult(intent, requestCode);
			break;
		case R.id.tv_add_old:// 添加受护人，保存后直接进入护理类型
			intent = new Intent(this, AddOlderInfoOneActivity.class);
			intent.putExtra("isFromOrder", true);
			// Started without a result, so oldId stays unset and the Next check still applies on
			// return.
			startActivity(intent);
			break;
		case R.id.btn_next:
			if (!TextUntil.isValidate(oldId)) {
				DialogTool.showAlterDialog(this, "请选择受护人！");
				return;
			}
			getOrderTypeByVolley();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Needs both this request code and result code 5; any other result, such as backing out of
		// the list, keeps the previous choice.
		if (requestCode == OldBasicActivity.requestCode && resultCode == 5 && data != null) {
			oldId = data.getStringExtra("oldId");
			oldInfo = data.getStringExtra("oldInfo");
			((TextView) findViewById(R.id.tv_callname)).setText(data.getStringExtra("callname"));
			((TextView) findViewById(R.id.tv_sex)).setText(data.getStringExtra("sex"));
			((TextView) findViewById(R.id.tv_age)).setText(data.getStringExtra("age") + "岁");
			((TextView) findViewById(R.id.tv_religion)).setText(data.getStringExtra("religion"));
			// 保存服务区域，订单信息页默认显示受护人的地址
			try {
				// A malformed oldInfo is only logged; the area and address preferences then keep
				// their earlier values.
				JSONObject old = new JSONObject(oldInfo);
				// The recipient's "ssdq" is stored under "area" and its "address" under "address";
				// an absent field is stored as an empty string.
				getSharedPreferences("order", MODE_PRIVATE).edit().putString("area", old.optString("ssdq"))
						.putString("address", old.optString("address")).commit();
			} catch (JSONException e) {
				Trace.e("OldBasicActivity  " + e);
			}
		}
	}

	// 获取订单类型，care_type 为 01 时进入 OrderTotalActivity，否则进入 OrderHalfActivity
	private void getOrderTypeByVolley() {
		final Dialog progressDialog = DialogTool.getQueryLoadingDialog(this);
		progressDialog.show();
		// oldId travels in the query string of a POST that has no body and adds no userId or token
		// headers.
		StringRequest sr = new StringRequest(Request.Method.POST,
				"http://203.0.113.10:8081/NBBT/rest/client/orders/interruptOrder.action?oldId=" + oldId,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						progressDialog.dismiss();
						try {
							Trace.e("getOrderTypeByVolley---------    " + response);
							JSONObject jo = new JSONObject(response);
							if (Res.isSuccess(jo)) {
								// "response" is read as a string and parsed again as an array; the
								// same string is forwarded unchanged as orderType.
								JSONArray orderTypes = new JSONArray(jo.optString("response"));
								// An empty array opens no screen and shows no message; the dialog
								// is already dismissed.
								if (orderTypes.length() > 0) {
									Intent intent;
									// Only the first element is examined, and a missing care_type
									// counts as not 01.
									if ("01".equals(orderTypes.getJSONObject(0).optString("care_type"))) {
										intent = new Intent(OldBasicActivity.this, OrderTotalActivity.class);
									} else {
										intent = new Intent(OldBasicActivity.this, OrderHalfActivity.class);
									}
									intent.putExtra("isFromOrder", true);
									intent.putExtra("orderType", jo.optString("response"));
									intent.putExtra("oldInfo", oldInfo);
									intent.putExtra("oldId", oldId);
									startActivity(intent);
								}
							} else {
								UIHelper.showMyToast(OldBasicActivity.this, "获取失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							UIHelper.showMyToast(OldBasicActivity.this, "获取失败");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						progressDialog.dismiss();
						UIHelper.showMyToast(OldBasicActivity.this, "获取失败");
						Trace.e(error.toString());
					}
				});
		sr.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
		GlobalBuffer.getRequestQueue().add(sr);
	}
}
