/*
 * Shows the full-care service package fetched from the server with caretype 01: its name, its
 * price and its comma-separated content entries. onCreate binds the views in setView before
 * calling httpGet, because the response handler writes into gv_all. initCareContent lays the
 * content entries out at most two per CareContentItem row. The confirm button opens
 * OldBasicActivity when GlobalBuffer holds a valid userId, and otherwise opens LoginActivity with
 * isFromOrder set.
 */
package com.lanrelio.nursingclient.controller;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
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
import com.lanrelio.nursingclient.view.CareContentItem;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class NursingAllActivity extends BaseActivity implements View.OnClickListener{
	private LinearLayout back;
	private LinearLayout gv_all;
	private Button nursingAll_ok;

	private Map<Integer, TextView> textMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, this, NursingAllActivity.class);
		setContentView(R.layout.nursing_all);
		textMap = new HashMap<Integer, TextView>();
		setView();
		httpGet();

	}

	private void httpGet() {
		final Dialog progressDialog = DialogTool
				.getQueryLoadingDialog(this);
		progressDialog.show();
		StringRequest sr = new StringRequest(Request.Method.GET, "http://203.0.113.10:8081/NBBT/rest/client/service/serviceInfo.action?caretype=01", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				progressDialog.dismiss();
				try {
					JSONObject jo = new JSONObject(response);
					Trace.e("NursingAllActivity---------------------  " + response);
					if (Res.isSuccess(jo)) {
						JSONTokener jsonParser = new JSONTokener(
								response);
						// Only the first element of the response array is used; an empty array
						// makes getJSONObject(0) throw JSONException, which leads to the
						// parse-error toast.
						JSONObject jo_all = ((JSONObject) jsonParser
								.nextValue()).getJSONArray("response").getJSONObject(0);
						String str_all=jo_all.toString();
						if(!str_all.equals("null")&&TextUntil.isValidate(str_all)){
						((TextView) findViewById(R.id.tv_carename)).setText(jo_all.optString("care_name")+":");
						((TextView) findViewById(R.id.tv_all_fee)).setText(jo_all.optString("price"));
						// split always returns at least one element, so an empty carecontent gives
						// a single empty entry.
						String[] carecontent = jo_all.optString("carecontent").split(",");
						initCareContent(carecontent);
						}else{
							UIHelper.showMyToast(NursingAllActivity.this,"无护理信息");
						}
					}else if (Res.isNoData(jo)) {
						UIHelper.showMyToast(NursingAllActivity.this,"无护理信息");
					} else {
						UIHelper.showMyToast(NursingAllActivity.this,"无护理信息");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					UIHelper.showMyToast(NursingAllActivity.this,"信息解析错误");
				}
			}


		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				progressDialog.dismiss();
				UIHelper.showMyToast(NursingAllActivity.this,"网络连接错误");
				Trace.e(error.toString());
			}
		}){
			@Override
			public Map<String, String> getHeaders()
					throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("userId", GlobalBuffer.userId);
				params.put("token", GlobalBuffer.token);
				return params;
			}
		};
		sr.setRetryPolicy(new DefaultRetryPolicy(10 * 1000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		GlobalBuffer.getRequestQueue().add(sr);
	}
	/**
	 * Walks the entries with num as the next unplaced index. A second entry that fails
	 * checkSecondText is not consumed and becomes the first entry of the next row. With three
	 * passing entries a, b and c, row one takes a and b (num 2) and row two takes c; num then
	 * equals the length, so that row's second slot is hidden. A row whose first entry fails its
	 * check has already been added to gv_all.
	 */
	protected void initCareContent(String[] carecontent) {
		// each item shows up to two entries; an entry that fails its check is skipped
		if(carecontent!=null&&carecontent.length > 0){
			int num=0;
			while(num<carecontent.length){
				CareContentItem item=new CareContentItem(this);
				gv_all.addView(item);
				item.setFirstText(carecontent[num]);
				if(item.checkFirstText(carecontent[num])){
					num++;
					if(num< carecontent.length){
						item.setSecondText(carecontent[num]);
						if(item.checkSecondText(carecontent[num])){
							num++;
						}
					}else{
						item.hiddenSecondText();
					}
				}else{
					num++;
				}
			}
		}
	}

	private void setView() {
		tvTitle = (TextView) findViewById(R.id.main_head_title);
		tvTitle.setText("全护理");
		back = (LinearLayout) findViewById(R.id.backLayout);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		nursingAll_ok = (Button) findViewById(R.id.nursingAll_ok);
		nursingAll_ok.setOnClickListener(this);
		gv_all = (LinearLayout) findViewById(R.id.gv_all);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backLayout:
			finish();
			break;
		case R.id.nursingAll_ok:
			// The route depends only on whether GlobalBuffer.userId passes TextUntil.isValidate.
			if(TextUntil.isValidate(GlobalBuffer.userId)) {
				Intent orderIntent = new Intent(NursingAllActivity.this, OldBasicActivity.class);
				startActivity(orderIntent);
			}else {
				Intent orderIntent = new Intent(NursingAllActivity.this, LoginActivity.class);
				orderIntent.putExtra("isFromOrder",true);
				startActivity(orderIntent);
			}
			break;
		}
	}

}
