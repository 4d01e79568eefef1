/*
 * Shows the half-care service page: on creation it fetches the service list for care type 02 and
 * fills two sections, labelled 12 and 24, from the first two entries of the response array. Each
 * entry's comma-separated carecontent becomes rows of CareContentItem views with up to two texts
 * per row, and its care_name and price fill the section's labels. The confirm button opens
 * OldBasicActivity when a user id is present and otherwise opens LoginActivity marked as coming
 * from an order.
 */
package com.lanrelio.nursingclient.controller;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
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
import com.lanrelio.nursingclient.view.CareContentItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 半护理界面
 * 
 * */
public class NursingHalfActivity extends BaseActivity implements
		OnClickListener {

	private LinearLayout back;
	private Button nursinghalf_ok;
	private LinearLayout gv_half24;
	private LinearLayout gv_half12;

	/**
	 * Collects each text of the 12 section as a map under the key content.
	 */
	List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, this, NursingHalfActivity.class);
		setContentView(R.layout.nursing_half);
		setView();

		// Runs after setView because the response handler writes into gv_half12 and gv_half24,
		// which setView looks up.
		httpGet();

	}

	private void httpGet() {

		// The loading dialog is dismissed in both the success and the error listener, so it closes
		// whatever the outcome.
		final Dialog progressDialog = DialogTool
				.getQueryLoadingDialog(NursingHalfActivity.this);
		progressDialog.show();
		StringRequest sr = new StringRequest(
				Method.GET,
				"http://203.0.113.209:8081/NBBT/rest/client/service/serviceInfo.action?caretype=02",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						progressDialog.dismiss();
						try {
							JSONObject jo = new JSONObject(response);
							Trace.e("NursingAllActivity---------------------  "
									+ response);
							// Views are filled only when Res.isSuccess accepts the parsed object;
							// otherwise the response is ignored without a message.
							if (Res.isSuccess(jo)) {
								JSONTokener jsonParser = new JSONTokener(
										response);
								JSONObject jsonObj = (JSONObject) jsonParser
										.nextValue();
								JSONArray jo_res = jsonObj
										.getJSONArray("response");
								String str_half = jo_res.toString();
								// The "无护理" toast is shown when the array's text is "null" or
								// TextUntil.isValidate rejects it.
								if (str_half.equals("null")
										|| !TextUntil.isValidate(str_half)) {
									UIHelper.showMyToast(
											NursingHalfActivity.this, "无护理");
								} else {

									// Entry 0 fills the 12 section and entry 1 the 24 section;
									// with fewer than two entries getJSONObject throws before any
									// view is filled, and the catch below only prints the stack
									// trace.
									JSONObject jo_12 = jo_res.getJSONObject(0);
									JSONObject jo_24 = jo_res.getJSONObject(1);

									String carecontent_12 = jo_12
											.optString("carecontent");
									String[] spttext_12 = carecontent_12
											.split(",");
									for (int i = 0; i < spttext_12.length; i++) {
										Map<String, Object> map = new HashMap<String, Object>();
										map.put("content", spttext_12[i]);
										list.add(map);
									}
									initCareContent(gv_half12,spttext_12);
									((TextView) findViewById(R.id.tv_carename_12))
											.setText(jo_12
													.optString("care_name")
													+ ":");
									((TextView) findViewById(R.id.tv_half12_fee))
											.setText(jo_12.optString("price"));

									((TextView) findViewById(R.id.tv_carename_24))
											.setText(jo_24
													.optString("care_name")
													+ ":");
									((TextView) findViewById(R.id.tv_half24_fee))
											.setText(jo_24.optString("price"));
									// Unlike the 12 section, these texts are not added to list.
									initCareContent(gv_half24, jo_24.optString("carecontent").split(","));

									
								}

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network error the user gets a toast and the error text is logged.
						progressDialog.dismiss();
						UIHelper.showMyToast(NursingHalfActivity.this, "没有网");
						Trace.e(error.toString());
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// Sends userId and token as request headers on every attempt.
				Map<String, String> params = new HashMap<String, String>();
				params.put("userId", GlobalBuffer.userId);
				params.put("token", GlobalBuffer.token);
				return params;
			}
		};
		// Allows 10000 ms per attempt and one retry, with a backoff multiplier of 1.0, so the
		// retry also gets 10000 ms.
		sr.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));

		GlobalBuffer.getRequestQueue().add(sr);

	}
	
	
	// 每个条目最多放两段护理内容
	protected void initCareContent(LinearLayout allLayout,
			String[] carecontent) {
		
		// A null or empty array adds no rows; splitting an empty string still yields one empty
		// entry, which gets a row.
		if (null == carecontent || carecontent.length <= 0) {
			return;
		}
		// The index advances inside the loop: each pass creates one row and uses one or two
		// entries, for example a, b, c with both checks passing gives a row a, b and then a row c
		// with its second text hidden.
		for (int i = 0; i < carecontent.length;) {
			CareContentItem item = new CareContentItem(this);
			allLayout.addView(item);
			item.setFirstText(carecontent[i]);
			// If checkFirstText rejects the text, the row keeps only that first text and the next
			// entry starts a new row.
			if (item.checkFirstText(carecontent[i])) {
				i++;
			} else {
				i++;
				continue;
			}
			// If checkSecondText rejects the text, the index does not move, so the same entry
			// becomes the first text of the next row.
			if (i < carecontent.length) {
				item.setSecondText(carecontent[i]);
				if (item.checkSecondText(carecontent[i])) {
					i++;
				}
			} else {
				item.hiddenSecondText();
			}
		}
		
	}

	private void setView() {
		tvTitle = (TextView) findViewById(R.id.main_head_title);
		tvTitle.setText("半护理");
		back = (LinearLayout) findViewById(R.id.backLayout);
		back.setVisibility(View.VISIBLE);

		back.setOnClickListener(this);
		nursinghalf_ok = (Button) findViewById(R.id.nursinghalf_ok);
		nursinghalf_ok.setOnClickListener(this);

		gv_half24 = (LinearLayout) findViewById(R.id.gv_half24);
		gv_half12 = (LinearLayout) findViewById(R.id.gv_half12);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backLayout:
			finish();
			break;
		case R.id.nursinghalf_ok:
			// TextUntil.isValidate on userId decides whether the user goes straight to
			// OldBasicActivity or must log in first.
			if (TextUntil.isValidate(GlobalBuffer.userId)) {
				Intent orderIntent = new Intent(this, OldBasicActivity.class);
				startActivity(orderIntent);
			} else {
				Intent orderIntent = new Intent(this, LoginActivity.class);
				orderIntent.putExtra("isFromOrder", true);
				startActivity(orderIntent);
			}

			break;
		default:
			break;
		}

	}

}
