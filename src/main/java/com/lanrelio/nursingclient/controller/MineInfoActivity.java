/*
 * Shows the logged-in user's profile: name, verification state, mobile number and head picture.
 * These come from the same user-info request MineActivity sends, with the session's userId and
 * token headers. onCreate binds the views and fetches once; onResume repeats both steps only while
 * GlobalBuffer.isUpdateMine is set and a valid userId exists, clearing the flag first. Rows open
 * the password and name editors, the back row finishes the screen, and the exit button asks for
 * confirmation before GlobalBuffer.logout runs.
 */
package com.lanrelio.nursingclient.controller;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.lanrelio.nursingclient.util.image.LoadImageB;
import com.lanrelio.nursingclient.view.XCRoundImageView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MineInfoActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_name;
	private TextView tv_isidentified;
	private TextView tv_mobilephone;
	private RelativeLayout rl_modifypassword;
	/**
	 * Holds the last fetched loginname, or an empty string when the server sent one that
	 * TextUntil.isValidate rejects.
	 */
	private String username;
	private LinearLayout back;
	private Button exit;
	private XCRoundImageView riv_head ;
	private String url_picture = "";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,MineInfoActivity.this, MineInfoActivity.class);
		setContentView(R.layout.activity_mine_info);
		setBodyView();
		httpGet();
	}
	/**
	 * Unlike MineActivity's fetch, every failure path here shows 获取失败 after the dialog is
	 * dismissed: a rejected result, a JSON error and a network error.
	 */
	private void httpGet() {
        final Dialog progressDialog = DialogTool.getQueryLoadingDialog(this);
        progressDialog.show();
        StringRequest sr = new StringRequest(Request.Method.GET,
		    "http://203.0.113.10:8081/NBBT/rest/client/user/userInfo.action",
		    new Response.Listener<String>() {
			@SuppressWarnings("deprecation")
			@Override
			public void onResponse(String response) {
				progressDialog.dismiss();
				try {
					Trace.e("picture---------    "+response);
					 JSONObject jo =  new JSONObject(response);
						if(Res.isSuccess(jo)){
							   JSONTokener jsonParser = new JSONTokener(response);
								 JSONObject  jo_res            	= (JSONObject) jsonParser.nextValue();
								 JSONObject jo_res_  = jo_res.getJSONObject("response");
								 JSONArray  ja =  jo_res_.getJSONArray("fileInfo");
								 // Only the first fileInfo entry is used; an empty array leaves
								 // the head picture as it is.
								 if (jo_res_.getJSONArray("fileInfo").length() >= 1) {
									 JSONObject jo_res_fileInfoList = ja.getJSONObject(0);
									 LoadImageB.getInstance().setCardOrCouponListImage(MineInfoActivity.this,
											 jo_res_fileInfoList.optString("fileAdress"),riv_head,R.drawable.icon_head_default);
								 }
                                 // tCustomerInfo is read after the picture is requested, so a body
                                 // missing it still loads the picture before the exception reaches
                                 // the catch.
                                 JSONObject jo_tCustomerInfo = jo_res_.getJSONObject("tCustomerInfo");
		                         if (TextUntil.isValidate(jo_tCustomerInfo.optString("loginname"))){
		                        	 username = jo_tCustomerInfo.optString("loginname");
		                         }
		                         else {
		                        	 username = "";
		                         }
		                         tv_name.setText(username);
		                         // Only an isrz of exactly "1" shows 已认证; any other value,
		                         // including a missing key read as "", shows 未认证.
		                         if (jo_tCustomerInfo.optString("isrz").equals("1")){
		                        	 tv_isidentified.setText("已认证");
		                         }
		                         else {
		                        	 tv_isidentified.setText("未认证");	 
		                         }
		                         tv_mobilephone.setText(jo_tCustomerInfo.optString("mobilephone"));
						}
						else{
							UIHelper.showMyToast(MineInfoActivity.this, "获取失败");
						}

				} catch (JSONException e) {
					e.printStackTrace();
					UIHelper.showMyToast(MineInfoActivity.this, "获取失败");


				}
			}}
		, new Response.ErrorListener() {
	        @Override
	        public void onErrorResponse(VolleyError error) {
	        	progressDialog.dismiss();
	        	UIHelper.showMyToast(MineInfoActivity.this, "获取失败");
	        	Trace.e(error.toString());
		
	        }
	    }) {
	        @Override
	        public Map<String, String> getHeaders() throws AuthFailureError {
	        	Map<String, String> params =  new HashMap<String, String>();
	        	params.put("userId", GlobalBuffer.userId);
	        	params.put("token", GlobalBuffer.token);
	            return params;
	        }
	    };
	    // This uses the same policy as MineActivity: a 10-second first timeout, then one retry of
	    // up to 20 seconds.
	    sr.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0F));
	    GlobalBuffer.getRequestQueue().add(sr);
	 }
	/**
	 * Rebinds every view after each setContentView, shows and hooks the back row, and registers
	 * this activity for the exit button and the two editor rows.
	 */
	private void setBodyView() {
		 riv_head =  (XCRoundImageView) findViewById(R.id.riv_head);
		TextView headtitle = (TextView)findViewById(R.id.main_head_title);
		headtitle.setText("我的资料");

		back = (LinearLayout) findViewById(R.id.backLayout);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		exit = (Button) findViewById(R.id.btn_exit);
		exit.setOnClickListener(this);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_isidentified = (TextView) findViewById(R.id.tv_isidentified);
		tv_mobilephone = (TextView) findViewById(R.id.tv_mobilephone);
		rl_modifypassword = (RelativeLayout) findViewById(R.id.rl_modifypassword);
		rl_modifypassword.setOnClickListener(this);
		RelativeLayout rl_modifyname = (RelativeLayout) findViewById(R.id.rl_modifyname);
		rl_modifyname.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.mine_info, menu);
		return true;
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.rl_modifypassword:
			Intent intent_modifypassword = new Intent(MineInfoActivity.this, ModifyPasswordActivity.class);
			// Passes the number as the view currently shows it, so a click before the fetch fills
			// the view sends the layout's initial text.
			intent_modifypassword.putExtra("phone", tv_mobilephone.getText().toString());
			startActivity(intent_modifypassword);
			break;
		case R.id.rl_modifyname://修改姓名
			Intent intent_modifyname = new Intent(MineInfoActivity.this, ModifyNameActivity.class);
			startActivity(intent_modifyname);
			break;
		case R.id.btn_exit:
			mineLogout();
			break;
		case R.id.backLayout:
			finish();
		default:
			break;
		}

	}
	   public void mineLogout() {
		      // The dialog is shown before its window gets the custom layout, because AlertDialog
		      // installs its own content on show and would replace a layout set earlier. The
		      // commit and cancel views are therefore looked up on the window afterwards.
		      final AlertDialog dlg = new AlertDialog.Builder(MineInfoActivity.this).create();
			    dlg.show();
			    Window window = dlg.getWindow();
			    window.setContentView(R.layout.alert_dialog_4_exit);
			    window.findViewById(R.id.commit).setOnClickListener(
			      new View.OnClickListener() {
			       @Override
			       public void onClick(View v) {
			   		// GlobalBuffer carries out the logout; the dialog is dismissed only after that
			   		// call returns.
			   		GlobalBuffer.logout(MineInfoActivity.this);
			        dlg.dismiss();
			       }
			      });
			    window.findViewById(R.id.cancel).setOnClickListener(
			      new View.OnClickListener() {
			       @Override
			       public void onClick(View v) {
			        dlg.dismiss();
			       }
			      });
			}
	   @Override
		public void onResume() {
		    super.onResume();
		    // Consumes the same shared flag as MineActivity. If it is still set on this screen's
		    // first resume, the page is rebuilt and fetched a second time after onCreate's fetch.
		    // Without a valid userId the flag is still cleared and nothing is refreshed.
		    if(GlobalBuffer.isUpdateMine){
		    	GlobalBuffer.isUpdateMine = false;
			    if (TextUntil.isValidate(GlobalBuffer.userId)) {
			    	 setContentView(R.layout.activity_mine_info);
			    		setBodyView();
			    		
			    		 httpGet();
			    		
			    		
			    	 }   
			    
		    	
		    	
		    }
		    
		}

}
