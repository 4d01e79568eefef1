/*
 * Shows the bank-transfer payment screen: the amount from the launching intent is displayed, and
 * tapping confirm reads the user's mobile number from the cached login JSON and sends it, with the
 * offline payment number shown on screen, to the server through Volley. The request runs behind a
 * loading dialog. On success the app opens NursingClientMainActivity tagged with this screen as
 * its source; otherwise the server's message or a generic failure toast is shown.
 */
package com.lanrelio.nursingclient.controller;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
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
import com.lanrelio.nursingclient.util.Trace;
import com.lanrelio.nursingclient.util.UIHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class WillPayActivity extends BaseActivity  implements View.OnClickListener{
   private TextView text_money;
   private TextView text;
   private TextView mPayOfflineNo;
   private Button will_ok;
   private String number;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, WillPayActivity.this,WillPayActivity.class);
		setContentView(R.layout.will_pay);
		setView();
	}
	private void setView() {
		btnBack =(LinearLayout)findViewById(R.id.backLayout);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.main_head_title);
		tvTitle.setText("银行汇款");
		mPayOfflineNo=(TextView)findViewById(R.id.mPayOfflineNo);
		text=(TextView)findViewById(R.id.text);
		// The hint is HTML so that Html.fromHtml renders the 24-hour deadline in orange through
		// the font tag.
		String html="温馨提示：定金支付之前，您的订单会保留<font color='#ff6600'>24小时</font>。请您合理安排汇款时间，以免订单因支付超时而被自动取消。谢谢您对我们的信任";
		text.setText(Html.fromHtml(html));
		will_ok=(Button)findViewById(R.id.will_ok);
		will_ok.setOnClickListener(this);
		String payPrize=getIntent().getStringExtra("money");		
    	// The amount arrives as the string extra "money" and its absolute value is shown; Float
    	// concatenation adds a decimal, so "300" appears as ￥300.0元 and "-300.5" as ￥300.5元.
    	Float prize=Float.parseFloat(payPrize);
    	prize=Math.abs(prize);
		text_money=(TextView)findViewById(R.id.money);
		text_money.setText("￥"+prize+"元");
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backLayout:
			finish();
			break;
		case R.id.will_ok:
			System.out.println("-------------------登陆内容"+GlobalBuffer.userInfoString);
			try {
				// The number comes from the login response cached as a JSON string in
				// GlobalBuffer.userInfoString; on a parse error the exception is only printed and
				// the request still goes out with whatever number holds.
				JSONObject json=new JSONObject(GlobalBuffer.userInfoString);
				number=json.getString("mobilephone");
				System.out.println("-------------------电话号"+number);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			confirmPhoneByVolley(number);
			break;
		default:
			break;
		}	
	}
	private void confirmPhoneByVolley(String phoneString) {
		final Dialog progressDialog = DialogTool.getQueryLoadingDialog(this);
		progressDialog.show();
		// The payment number is read from the displayed text and appended as-is to the query as
		// content, next to the phone as sj.
		String payOfflineNo=mPayOfflineNo.getText().toString();
		StringRequest stringRequest = new StringRequest(Request.Method.GET, "http://203.0.113.10:8081/NBBT/rest/client/user/findAccount.action?sj="+phoneString+"&content="+payOfflineNo,
				new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// Both listeners dismiss the dialog first, so it closes whatever the outcome.
				progressDialog.dismiss();
				try {
					Trace.e("confirmPhoneByVolley---------    "+response);
					JSONObject object = new JSONObject(response);
					// Res.isSuccess judges the parsed reply; a reply that is not JSON lands in the
					// catch and gets the generic failure toast.
					if (Res.isSuccess(object)) {
						UIHelper.showMyToast(WillPayActivity.this, "发送成功!");
						Intent intent = new Intent(WillPayActivity.this, NursingClientMainActivity.class);
						// The "from" extra tells the main activity which screen sent the user.
						intent.putExtra("from", "WillPayActivity");
						startActivity(intent);
						
					}else {
						UIHelper.showMyToast(WillPayActivity.this, object.optString("message"));
					}
				} catch (JSONException e) {
					Trace.e(e.toString());
					
					UIHelper.showMyToast(WillPayActivity.this, "发送失败");
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				progressDialog.dismiss();
				UIHelper.showMyToast(WillPayActivity.this, "发送失败");
			}
		}) {
		};
		// Ten-second timeout with one retry; with multiplier 1.0 Volley adds the current timeout
		// again, so the retry waits up to 20 seconds.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(
				10*1000, 1, 1.0f));
		// The shared queue from GlobalBuffer runs the request off the main thread and delivers
		// both callbacks back on it.
		GlobalBuffer.getRequestQueue().add(stringRequest);
	}
}
