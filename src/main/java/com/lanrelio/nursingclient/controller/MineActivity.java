/*
 * Shows the account page in two states, logged out and logged in, chosen by whether
 * GlobalBuffer.userId passes TextUntil.isValidate. onCreate only binds views and raises
 * GlobalBuffer.isUpdateMine. While that flag is set, onResume clears it, re-inflates the layout,
 * rebinds the views and applies unlogined or logined. logined also starts httpGet, which fetches
 * the user's info with the session's userId and token headers and fills the name, voucher,
 * balance, level badge and head picture. onClick sends each row to its screen and asks for login
 * first on three of them.
 */
package com.lanrelio.nursingclient.controller;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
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

/**
 * Every row registered in setBodyView reports its clicks back through this listener, so each
 * registered id needs a matching case in onClick.
 */
public class MineActivity extends   BaseActivity implements View.OnClickListener  {

	private LinearLayout ll_money,ll_order;
	private RelativeLayout rl_nurser;
    private LinearLayout ll_info;
    private LinearLayout ll_historyorder;
    private LinearLayout ll_servicingorder;
    private LinearLayout ll_unservicedorder;
    private LinearLayout ll_tomineinfo;
    private RelativeLayout rl_info;
    private TextView tv_login;
    private LinearLayout ll_total_info;
    private TextView title;
	/**
	 * Dividers shown and hidden together with the rows in logined and unlogined; line_06 is bound,
	 * but neither method changes it, so it keeps the layout's own visibility in both states.
	 */
	private View 
	line_01  ,   
	line_02  ,   
	line_04  ,   
	line_05  ,   
	line_06  ,
	line_10,
    line_11;
	private XCRoundImageView  riv_head;
    private TextView count;	//代金券金额
    private TextView money;	//账户余额
    private TextView name;	//客户名称
    private LinearLayout ll_bills;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,MineActivity.this, MineActivity.class);
		setContentView(R.layout.activity_mine);
		init();
		GlobalBuffer.isUpdateMine = true; // the first show takes the session's look in onResume
	}
	/**
	 * Only runs setBodyView; onResume's logged-in path calls it after each re-inflate, while the
	 * logged-out path calls setBodyView directly.
	 */
	private void init() {
		setBodyView();
	}
	/**
	 * Shows a blocking progress dialog, then queues one GET on the shared Volley queue. Both
	 * listeners dismiss the dialog first, so it closes on success, on an unparseable body and on a
	 * network failure alike. Volley delivers these callbacks on the main thread, which lets them
	 * touch views directly.
	 */
	private void httpGet(){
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
					Trace.e("111111111---------------------------------"+response);
					 JSONObject jo =  new JSONObject(response);
					// When Res.isSuccess rejects the body, nothing below runs and the views keep
					// their last values.
					if(Res.isSuccess(jo)){
						
						 // getJSONObject and getJSONArray throw when a key is missing, so a body
						 // lacking response, tVoucher, tCustomerInfo or fileInfo jumps to the
						 // catch and leaves the remaining views unfilled.
						 JSONTokener jsonParser = new JSONTokener(response);
						 JSONObject  jo_res            	= (JSONObject) jsonParser.nextValue();
						 JSONObject jo_res_  = jo_res.getJSONObject("response");
						 JSONObject jo_voucher = jo_res_.getJSONObject("tVoucher");
						
						 JSONObject jo_tCustomerInfo = jo_res_.getJSONObject("tCustomerInfo");
						 // The level badge is only ever shown here, never hidden. A level of "2"
						 // makes it visible; "0" or an empty value leaves the layout's visibility,
						 // which a fresh setContentView restores.
						 if(TextUntil.isValidate(jo_tCustomerInfo.optString("customerlevel")) && !jo_tCustomerInfo.optString("customerlevel").equals("0")){
							 ImageView iv_level = (ImageView)findViewById(R.id.iv_level);
							 iv_level.setVisibility(View.VISIBLE);
						 }
						 JSONArray  ja =  jo_res_.getJSONArray("fileInfo");
						 // Only the first fileInfo entry becomes the head picture; an empty array
						 // leaves riv_head with whatever it already shows.
						 if (jo_res_.getJSONArray("fileInfo").length() >= 1) {
							 JSONObject jo_res_fileInfoList = ja.getJSONObject(0);
							 LoadImageB.getInstance().setCardOrCouponListImage(MineActivity.this,
									 jo_res_fileInfoList.optString("fileAdress"),riv_head,R.drawable.icon_head_default);
						 }
						 name.setText(jo_tCustomerInfo.optString("loginname"));
						 // optString yields an empty string for a missing key, so voucher_value
						 // "50" renders as 代金卷：50元 and a missing one as 代金卷：元; the balance line
						 // gets no unit appended.
						 count.setText("代金卷："+jo_voucher.optString("voucher_value") +"元");
						 money.setText("账户余额："+jo_voucher.optString("cash_value"));
					}
				
								
				} catch (JSONException e) {
					// Parse failures are only printed here; this screen shows no toast for them.
					e.printStackTrace();


				}
			}}
    , new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
        	progressDialog.dismiss();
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
    // The first timeout is 10 seconds, with one retry; Volley adds timeout × multiplier, so with
    // 1.0 the retry waits up to 20 seconds before the error listener runs.
    sr.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0F));
    GlobalBuffer.getRequestQueue().add(sr);
 }
	/**
	 * Must run after every setContentView, because re-inflating creates new view objects and the
	 * old field references would point at detached views.
	 */
	private  void setBodyView(){
		 riv_head =  (XCRoundImageView) findViewById(R.id.riv_head);

	     line_11 = findViewById(R.id.line_11);
		     line_02  = findViewById(R.id.line_02);
		     
			 line_01 = findViewById(R.id.line_01);
			 line_04 = findViewById(R.id.line_04);
			 line_06 = findViewById(R.id.line_06);
			 line_05 = findViewById(R.id.line_05);
			 line_10 = findViewById(R.id.line_10);
		 	 ll_money = (LinearLayout)findViewById(R.id.ll_money);
		 	 ll_order = (LinearLayout)findViewById(R.id.ll_order);

			
			 rl_nurser = (RelativeLayout)findViewById(R.id.rl_nurser);
		 	 ll_info = (LinearLayout)findViewById(R.id.ll_info);
		 	tv_login = (TextView)findViewById(R.id.tv_login);
		 	tv_login.setOnClickListener(this);	
		 	ll_total_info = (LinearLayout)findViewById(R.id.ll_total_info);
		 	ll_historyorder = (LinearLayout) findViewById(R.id.ll_historyorder);
		 	ll_servicingorder  = (LinearLayout) findViewById(R.id.ll_servicingorder);
		 	ll_unservicedorder = (LinearLayout) findViewById(R.id.ll_unservicedorder);

			 ll_tomineinfo = (LinearLayout) findViewById(R.id.ll_tomineinfo);
		 	 //把头部个人信息的各个控件初始化
		 	 name = (TextView)findViewById(R.id.tv_name);
		 	 money= (TextView)findViewById(R.id.tv_account_money);
		 	 count = (TextView)findViewById(R.id.tv_account_count);
		 	
		 	this.title =  (TextView)findViewById(R.id.main_head_title);
		 	this.title.setText("我的");
		 rl_info 	= (RelativeLayout)findViewById(R.id.rl_info);
                //个人资料
         rl_info.setOnClickListener(this);
         //意见反馈
		LinearLayout ll_advice = (LinearLayout)findViewById(R.id.ll_advice);
		ll_advice.setOnClickListener(this);
	   //问答中心
		LinearLayout ll_qa = (LinearLayout)findViewById(R.id.ll_qa);
		ll_qa.setOnClickListener(this);
		//推荐有奖
		LinearLayout ll_share = (LinearLayout)findViewById(R.id.ll_share);
		ll_share.setOnClickListener(this);
		rl_nurser.setOnClickListener(this);
		//登录者个人信息
		LinearLayout ll_mineinfo = (LinearLayout)findViewById(R.id.ll_mineinfo);
				ll_mineinfo.setOnClickListener(this);
		//老人信息
		LinearLayout ll_olderinfo      = (LinearLayout)findViewById(R.id.ll_olderinfo);
				ll_olderinfo.setOnClickListener(this);
		//信息中心
		LinearLayout ll_news = (LinearLayout)findViewById(R.id.ll_news);
        ll_news.setOnClickListener(this);
		//呼叫400
		LinearLayout ll_400 = (LinearLayout)findViewById(R.id.ll_400);
        ll_400.setOnClickListener(this);

		ll_unservicedorder.setOnClickListener(this);
	    //交易流水

		ll_bills = (LinearLayout)findViewById(R.id.ll_bills);
		ll_bills.setOnClickListener(this);
		ll_servicingorder.setOnClickListener(this);
		ll_historyorder.setOnClickListener(this);
	}
	/**
	 * Returning true makes the inflated mine menu appear.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {


		getMenuInflater().inflate(R.menu.mine, menu);
		return true;
	}
	/**
	 * Shows only the login prompt and the general info block, and hides every account-only row and
	 * divider. It mirrors logined view for view, so a view added to one method needs the opposite
	 * setting in the other.
	 */
	private void unlogined(){
		tv_login.setVisibility(View.VISIBLE);
		ll_total_info.setVisibility(View.VISIBLE);
		ll_info.setVisibility(View.GONE);
		ll_order.setVisibility(View.GONE);
				 rl_nurser.setVisibility(View.GONE);
				 line_02.setVisibility(View.GONE);


				 line_04.setVisibility(View.GONE);
				 
				 line_01.setVisibility(View.GONE);
		 		 ll_money.setVisibility(View.GONE);
		 		 ll_historyorder.setVisibility(View.GONE);
		 		 ll_servicingorder.setVisibility(View.GONE);
		 		 ll_unservicedorder.setVisibility(View.GONE);
		 		 line_05.setVisibility(View.GONE);
		 		 line_11.setVisibility(View.GONE);
		 		 line_10.setVisibility(View.GONE);
		 		 ll_bills.setVisibility(View.GONE);
		 		 ll_tomineinfo.setVisibility(View.GONE);

	}
	private void logined(){
		tv_login.setVisibility(View.GONE);
		ll_total_info.setVisibility(View.GONE);
		ll_info.setVisibility(View.VISIBLE);
		ll_order.setVisibility(View.VISIBLE);
				 rl_nurser.setVisibility(View.VISIBLE);
				 line_02.setVisibility(View.VISIBLE);


				 line_04.setVisibility(View.VISIBLE);
				 
				 line_01.setVisibility(View.VISIBLE);
		 		 ll_money.setVisibility(View.VISIBLE);
		 		 ll_historyorder.setVisibility(View.VISIBLE);
		 		 ll_servicingorder.setVisibility(View.VISIBLE);
		 		 ll_bills.setVisibility(View.VISIBLE);
		 		 line_05.setVisibility(View.VISIBLE);
		 		 line_10.setVisibility(View.VISIBLE);
		 		 line_11.setVisibility(View.VISIBLE);
		 		 ll_tomineinfo.setVisibility(View.VISIBLE);
		 		 ll_unservicedorder.setVisibility(View.VISIBLE);

		 		// The fetch starts only in the logged-in state, after the rows it fills have been
		 		// made visible.
		 		httpGet();


	}


	@Override
	public void onClick(View v) {
		// rl_info, ll_mineinfo and ll_olderinfo check GlobalBuffer.userId and show a toast instead
		// of opening when it is not valid. The other rows open their screens unchecked, including
		// rl_nurser, which opens the same ListOfOldersActivity as ll_olderinfo.
		switch (v.getId()) {
		
		case R.id.rl_info:
			//判断是否登录
		     if (!TextUntil.isValidate(GlobalBuffer.userId)){
		      UIHelper.showMyToast(MineActivity.this, "请先登录");
		      
		     }
		     else {
			Intent intent_info = new Intent(this, MineInfoActivity.class);
			startActivity(intent_info);
		     }
			break;

		case R.id.tv_login:
			    Intent loginintent = new Intent();
			    loginintent.putExtra("frommine", "frommine");
			    loginintent.setClass(MineActivity.this, LoginActivity.class);
				startActivity(loginintent);
		
			break;


		case R.id.ll_servicingorder:
			Intent intent_servicingorder = new Intent(this, ServicingOrderActivity.class);
			startActivity(intent_servicingorder);
			break;


		case R.id.ll_historyorder:
			Intent intent_historyorder = new Intent(this, HistoryOrderActivity.class);
			startActivity(intent_historyorder);	
			break;


		case R.id.ll_unservicedorder:
			Intent intent_unservicedorder = new Intent(this, UnservicedOrderActivity.class);
			startActivity(intent_unservicedorder);	
			break;


		case R.id.ll_bills:
			Intent intent_bills = new Intent(this, BillsActivity.class);
			startActivity(intent_bills);
			break;
			
		case R.id.ll_mineinfo:
			//判断是否登录
		     if (!TextUntil.isValidate(GlobalBuffer.userId)){
		      UIHelper.showMyToast(MineActivity.this, "请先登录");
		     }
		     else {	
			Intent intent_mineinfo = new Intent(this, MineInfoActivity.class);
			
			startActivity(intent_mineinfo);
		     }
			break;
		case R.id.ll_olderinfo:
		     if (!TextUntil.isValidate(GlobalBuffer.userId)){
			      UIHelper.showMyToast(MineActivity.this, "请先登录");
			     }
			     else {		
			Intent intent_olderinfo = new Intent(this, ListOfOldersActivity.class);
			startActivity(intent_olderinfo);
			     }
			break;
		case R.id.rl_nurser:
			Intent intent_nurser = new Intent(this, ListOfOldersActivity.class);
			startActivity(intent_nurser);
			break;
		case R.id.ll_advice:
			Intent intent_advice = new Intent(this, FeedbackActivity.class);
			startActivity(intent_advice);
			break;

		case R.id.ll_qa:
			Intent intent_qa = new Intent(this, QuestionActivity.class);
			startActivity(intent_qa);
			break;
			
		case R.id.ll_news:
			Intent intent_news = new Intent(this, InformActivity.class);
			startActivity(intent_news);
			break;
			
		case R.id.ll_share:
			Intent intent_share = new Intent(this, ShareActivity.class);
			startActivity(intent_share);
			break;
	   case R.id.ll_400:
		      // ACTION_CALL dials at once, skipping the dialer screen. It needs the CALL_PHONE
		      // permission granted at run time on newer Android versions; otherwise startActivity
		      // throws a SecurityException.
		      Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:400-555-0100"));  
		        //启动 
		        startActivity(intent);
		default:
			break;
		}
		
	}
	@Override
	public void onResume() {
	    super.onResume();
	    // isUpdateMine is shared with MineInfoActivity, whose onResume also reads and clears it,
	    // so whichever screen resumes first consumes a pending refresh. Clearing it before
	    // rebuilding means later resumes leave the page as it is until the flag is set again.
	    if(GlobalBuffer.isUpdateMine){
	    	GlobalBuffer.isUpdateMine = false;
		    if (TextUntil.isValidate(GlobalBuffer.userId)) {
		    	 // Re-inflating resets every view, including the level badge and the head picture,
		    	 // so init must rebind the fields before logined touches them.
		    	 setContentView(R.layout.activity_mine);
		    		init();
		    		logined();
		    		rl_info.setClickable(true);

				} else {
					setContentView(R.layout.activity_mine);
		    		setBodyView();
		    		unlogined();
					// This toast appears each time a pending refresh finds no valid userId.
					UIHelper.showMyToast(MineActivity.this, "未登录");
				}
	    	
	    	
	    }
	    
	}
	
	
}
