/*
 * Shows one cared-for person's record, fetched by the oldId intent extra, and lets the user delete
 * it. onCreate calls init, which runs setBodyView first to read oldId and bind the text views, and
 * only then httpGet, whose response handler fills those views. Reversing that order would send the
 * request without the id and write into unbound views. httpGet turns the disease flags into labels
 * and passes them to addView, which lays them out as tags. The delete button opens a confirm
 * dialog whose OK path calls olddeleted, which sends a second request with the same oldId and the
 * same userId and token headers.
 */
package com.lanrelio.nursingclient.controller;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.Window;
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
import com.lanrelio.nursingclient.view.FlowLayout;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class NursedManActivity extends BaseActivity {

	private TextView tv_callname;
	private TextView tv_name;
	private TextView tv_sex;
	private TextView tv_age;
	private TextView tv_religion;
	private TextView tv_address;
	private TextView tv_communication;
	private TextView tv_action;
	private TextView tv_eating;
	private TextView tv_defecation;
	private LinearLayout back;
	/**
	 * Id of the person shown, taken from the launching intent's oldId extra; both request URLs
	 * append it.
	 */
	private String oldId;
    
	/**
	 * Scratch buffer for disease labels: ten flag positions plus one free-text entry give at most
	 * eleven, which is its size. As a field it keeps entries from an earlier parse in slots beyond
	 * the current count, but only the first i slots are ever copied out.
	 */
	private String[] array_disease = new String[11];
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,this,NursedManActivity.class);
		setContentView(R.layout.activity_nursed_man);
		init();
	}
	
	private void init() {
		setBodyView();
		httpGet();
		
	}

	/**
	 * Loads the record with a GET and fills the views from Volley's listener. A non-success
	 * result, an empty response object, a JSON error and a network error all end in the same
	 * not-found toast, and both listener paths dismiss the loading dialog first.
	 */
	private void httpGet() {
		final Dialog progressDialog = DialogTool
        		.getQueryLoadingDialog(this);
		progressDialog.show();
			StringRequest sr = new StringRequest(Request.Method.GET,
					"http://203.0.113.10:8081/NBBT/rest/client/old/oldOne.action?oldId=" + oldId, new Response.Listener<String>(){
						@Override
						public void onResponse(String response) {
							progressDialog.dismiss();
								try {
									Trace.e("nursedman---------    " +response);
									JSONObject jo = new JSONObject(response);
									if (Res.isSuccess(jo)) {
										// The raw string is parsed a second time to reach the
										// nested response object; jo already holds the same data.
										JSONTokener jsonParser = new JSONTokener(
												response);
										JSONObject jo_res = ((JSONObject) jsonParser
												.nextValue()).getJSONObject("response");
										String jo_nursedman=jo_res.toString();
										if(!jo_nursedman.equals("null")&&TextUntil.isValidate(jo_nursedman)){
											tv_callname.setText(jo_res.optString("callname"));
											tv_name.setText(jo_res.optString("name"));
											// Coded fields map to fixed labels. A code outside the
											// listed ones leaves the view's text unchanged, since
											// there is no fallback branch.
											if(jo_res.optString("xb").equals("0")){
												tv_sex.setText("女");
											}else if(jo_res.optString("xb").equals("1")){
												tv_sex.setText("男");
											}
											String csrq=jo_res.optString("csrq");
											// csrq is shown cut to its first ten characters, so a
											// value such as 1940-05-12 00:00:00 becomes
											// 1940-05-12, while a shorter value is shown whole.
											tv_age.setText(csrq.length()>10?csrq.substring(0,10):csrq);
											tv_religion.setText(jo_res.optString("religion"));
											// Region and street address are joined with no
											// separator.
											tv_address.setText(jo_res.optString("ssdq")+jo_res.optString("address"));
											if(jo_res.optString("communicateability").equals("1")){
												tv_communication.setText("正常");
											}else if(jo_res.optString("communicateability").equals("2")){
												tv_communication.setText("部分丧失");
											}else if(jo_res.optString("communicateability").equals("3")){
												tv_communication.setText("全部丧失");
											}
											if(jo_res.optString("movementability").equals("1")){
												tv_action.setText("正常");
											}else if(jo_res.optString("movementability").equals("2")){
												tv_action.setText("需要协助");
											}else if(jo_res.optString("movementability").equals("3")){
												tv_action.setText("卧床");
											}
											if(jo_res.optString("eatability").equals("1")){
												tv_eating.setText("自行进食");
											}else if(jo_res.optString("eatability").equals("2")){
												tv_eating.setText("协助进食");
											}else if(jo_res.optString("eatability").equals("3")){
												tv_eating.setText("完全喂食");
											}
											if(jo_res.optString("defecationstate").equals("1")){
												tv_defecation.setText("正常");
											}else if(jo_res.optString("defecationstate").equals("2")){
												tv_defecation.setText("需要帮助");
											}else if(jo_res.optString("defecationstate").equals("3")){
												tv_defecation.setText("不能控制");
											}
											// An empty flag string or one with all ten flags at
											// zero shows a single placeholder tag instead of the
											// list.
											if(!TextUntil.isValidate(jo_res.optString("diseasestate"))||jo_res.optString("diseasestate").toString().equals("0000000000")){
												String[] array_none={"无或未填写"};
												addView(array_none);
											}else{
												// one flag digit per disease, "1" means present
												String disease=jo_res.optString("diseasestate");
												// i counts the labels found and is also the next
												// free slot, so labels are packed in flag order. For
												// example, flags 1010000000 put the labels for
												// positions 0 and 2 into slots 0 and 1, leaving i at
												// 2.
												int i=0;
												if(disease.substring(0, 1).equals("1")){
													array_disease[i]="高血压";
													i++;
												}
												if(disease.substring(1, 2).equals("1")){
													array_disease[i]="老年痴呆症";
													i++;
												}
												if(disease.substring(2, 3).equals("1")){
													array_disease[i]="糖尿病";
													i++;
												}
												if(disease.substring(3, 4).equals("1")){
													array_disease[i]="类风湿关节炎";
													i++;
												}
												if(disease.substring(4, 5).equals("1")){
													array_disease[i]="冠心病";
													i++;
												}
												if(disease.substring(5, 6).equals("1")){
													array_disease[i]="帕金森氏病";
													i++;
												}
												if(disease.substring(6, 7).equals("1")){
													array_disease[i]="脑中风";
													i++;
												}
												if(disease.substring(7, 8).equals("1")){
													array_disease[i]="痛风";
													i++;
												}
												if(disease.substring(8, 9).equals("1")){
													array_disease[i]="截瘫";
													i++;
												}
												if(disease.substring(9, 10).equals("1")){
													array_disease[i]="肺气肿";
													i++;
												}
												// A non-empty free-text disease is appended after
												// the flagged ones.
												if(TextUntil.isValidate(jo_res.optString("otherdeiease"))){
													array_disease[i]=jo_res.optString("otherdeiease");
													i++;
												}
												// Copies only the i filled slots, so leftovers from
												// an earlier parse in the fixed-size buffer do not
												// reach the tag list.
												String[] array_all_disease=new String[i];
												for(int j=0;j<i;j++){
													if(TextUntil.isValidate(array_disease[j])){
														array_all_disease[j]=array_disease[j];
													}
												}
												addView(array_all_disease);
											}
										}else{
											// Reached when the response object serialises as the
											// text null or fails TextUntil.isValidate.
											UIHelper.showMyToast(NursedManActivity.this,
													"没有该受护人信息");
										}
									}else {
										UIHelper.showMyToast(NursedManActivity.this,
												"没有该受护人信息");
									}
								} catch (JSONException e) {
									UIHelper.showMyToast(NursedManActivity.this,
											"没有该受护人信息");
								}
							}}, new Response.ErrorListener(){
								@Override
								public void onErrorResponse(VolleyError error) {
									progressDialog.dismiss();
									UIHelper.showMyToast(NursedManActivity.this,
											"没有该受护人信息");
									}}){
								// Every request sends the current userId and token from
								// GlobalBuffer as headers, read when Volley asks for them.
								@Override
								public Map<String, String> getHeaders()
										throws AuthFailureError {
									Map<String, String> params = new HashMap<String, String>();
									params.put("userId", GlobalBuffer.userId);
									params.put("token", GlobalBuffer.token);
									return params;
								}
			};
			// Timeout of 10,000 ms, with Volley's default retry count and backoff multiplier.
			sr.setRetryPolicy(new DefaultRetryPolicy(10 * 1000,
					DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
					DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			GlobalBuffer.getRequestQueue().add(sr);
	}
	
	private void setBodyView() {
		// Must run before httpGet, because the request URL is built from oldId.
		oldId=getIntent().getStringExtra("oldId");
		((TextView) findViewById(R.id.main_head_title)).setText("查看受护人资料");

		back = (LinearLayout) findViewById(R.id.backLayout);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
				
			}
		});
		((Button) findViewById(R.id.btn_delete)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// show() runs first, so the alert_delete layout set afterwards replaces the
				// dialog's default content, and the tv_ok and tv_cancel lookups find views in that
				// layout.
				final AlertDialog alert = new AlertDialog.Builder(NursedManActivity.this).create();
				alert.show();
				Window window = alert.getWindow();
				window.setContentView(R.layout.alert_delete);
				((TextView) window.findViewById(R.id.tv_ok)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// OK starts the delete request and closes the dialog at once, without
						// waiting for the result.
						olddeleted();
						alert.dismiss();
					}
				});
				(( TextView)window.findViewById(R.id.tv_cancel)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						alert.dismiss();
					}
				});
		
			}
		});
		tv_callname=(TextView)findViewById(R.id.tv_callname);
		tv_name=(TextView)findViewById(R.id.tv_name);
		tv_sex=(TextView)findViewById(R.id.tv_sex);
		tv_age=(TextView)findViewById(R.id.tv_age);
		tv_religion=(TextView)findViewById(R.id.tv_religion);
		tv_address=(TextView)findViewById(R.id.tv_address);
		tv_communication=(TextView)findViewById(R.id.tv_communication);
		tv_action=(TextView)findViewById(R.id.tv_action);
		tv_eating=(TextView)findViewById(R.id.tv_eating);
		tv_defecation=(TextView)findViewById(R.id.tv_defecation);
		
		
	}

	/**
	 * Replaces every tag in fl_contacts with one centred TextView per entry. Width in pixels grows
	 * by 33 for each two characters over a base of 70. Five characters give 5/2=2 by integer
	 * division, so 2*33+70=136; a single character gives 70.
	 */
	private void addView(String[] array){
		FlowLayout fl_contacts=(FlowLayout)findViewById(R.id.fl_contacts);
		// Clearing first means a repeat call shows only the new list.
		fl_contacts.removeAllViewsInLayout();
		for(int i=0;i<array.length;i++){
			TextView tv=new TextView(NursedManActivity.this);
			int length=array[i].toString().length();
			Trace.e("nurse------------   "+length);
			Trace.e("nurse------------   "+(length/2*33+70));
			tv.setWidth(length/2*33+70);
			tv.setTextColor(Color.parseColor("#000000"));
		
		    tv.setBackgroundResource(R.drawable.btn_gray_n);   
		    tv.setGravity(Gravity.CENTER);
			tv.setTextSize(14);
			tv.setText(array[i]);
			fl_contacts.addView(tv);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.nursed_man, menu);
		return true;
	}
	
	/**
	 * Returns the whole years between birthDay and now as a string. The year difference drops by
	 * one when this year's birthday has not come yet. Born on day 20 of month 7 and checked on day
	 * 10 of month 7, the day test subtracts one. Checked in month 3, the month test subtracts one.
	 * Checked in month 9, nothing changes.
	 */
	public static String getAge(Date birthDay) throws Exception {  
        Calendar cal = Calendar.getInstance();  
        if (cal.before(birthDay)) {  
            throw new IllegalArgumentException("The birthDay is before Now.It's unbelievable!");  
        }  
        int yearNow = cal.get(Calendar.YEAR);  
        int monthNow = cal.get(Calendar.MONTH);  
        int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);  
        cal.setTime(birthDay);  
        int yearBirth = cal.get(Calendar.YEAR);  
        int monthBirth = cal.get(Calendar.MONTH);  
        int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);  
        int age = yearNow - yearBirth;  
        if (monthNow <= monthBirth) {  
            if (monthNow == monthBirth) {  
                if (dayOfMonthNow < dayOfMonthBirth) {  
                    age--;  
                }  
            } else {  
                age--;  
            }  
        }  
        return age+"";  
    }  
	/**
	 * Asks the server to delete this person. Status 0 means the person is still in service: a
	 * toast appears and the screen stays open. Status 1 shows success, sets
	 * GlobalBuffer.isUpdateOlders to true and closes the screen. Any other status shows nothing. A
	 * non-success result or a JSON error shows the delete-failure toast.
	 */
	private void olddeleted() {
		final Dialog progressDialog = DialogTool
        		.getQueryLoadingDialog(this);
		progressDialog.show();
			StringRequest sr = new StringRequest(Request.Method.GET,
					"http://203.0.113.10:8081/NBBT/rest/client/old/oldDelet.action?oldId=" + oldId, new Response.Listener<String>(){
						@Override
						public void onResponse(String response) {
							progressDialog.dismiss();
								try {
									JSONObject jo = new JSONObject(response);
									if (Res.isSuccess(jo)) {
										JSONTokener jsonParser = new JSONTokener(
												response);
										String status= ((JSONObject) jsonParser
												.nextValue()).getString("status");
										if(status.equals("0")){
											UIHelper.showMyToast(NursedManActivity.this,
													"该受护人正在服务中，不可删除");
										}else if(status.equals("1")){
											UIHelper.showMyToast(NursedManActivity.this,
													"删除成功");
											GlobalBuffer.isUpdateOlders = true;
											finish();
										}
									}else {
										UIHelper.showMyToast(NursedManActivity.this,
												"删除失败");
									}
								} catch (JSONException e) {
									UIHelper.showMyToast(NursedManActivity.this,
											"删除失败");
								}
							}}, new Response.ErrorListener(){
								@Override
								public void onErrorResponse(VolleyError error) {
									// A network failure here shows the not-found toast used by the
									// load, not the delete-failure toast.
									progressDialog.dismiss();
									UIHelper.showMyToast(NursedManActivity.this,
											"没有该受护人信息");
									}}){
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
}
