/*
 * Recharge screen that takes an amount and starts a WeChat Pay or Alipay payment for it. onCreate
 * loads the layout, and setBodyView wires the views and adapts them to the intent extras: a
 * "value" extra fixes the amount and strips the screen down to the online payment options, while a
 * "month_value" extra shows a fixed amount but keeps the other rows. onClick then picks the
 * amount, preferring the "value" extra over the typed text, and hands it to the chosen payment
 * path. The offline and nurse recharge rows open their own screens.
 */
package com.lanrelio.nursingclient.controller;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrelio.nursingclient.BaseActivity;
import com.lanrelio.nursingclient.R;
import com.lanrelio.nursingclient.alipay.AliPayListener;
import com.lanrelio.nursingclient.alipay.AliPayTool;
import com.lanrelio.nursingclient.util.DialogTool;
import com.lanrelio.nursingclient.util.TextUntil;
import com.lanrelio.nursingclient.util.Trace;
import com.lanrelio.nursingclient.util.UIHelper;
import com.lanrelio.nursingclient.weixinpay.WeixinPayTask;

import org.json.JSONObject;

public class RechangeActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout back;
	private TextView tv_rechange_value;
	private EditText et_rechange_value;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,this,RechangeActivity.class);
		setContentView(R.layout.activity_rechange);
		Intent intent = getIntent();
		String bill = intent.getStringExtra("billInfo");
		setBodyView();
	}

	private void setBodyView() {
		tv_rechange_value = (TextView) findViewById(R.id.tv_rechange_value);
		TextView mHeadTitle = (TextView) findViewById(R.id.main_head_title);
		mHeadTitle.setText("充值");
		back = (LinearLayout) findViewById(R.id.backLayout);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		
		RelativeLayout rl_rechage = (RelativeLayout) findViewById(R.id.rl_nurser_rechange);
		RelativeLayout rl_rechagedl = (RelativeLayout) findViewById(R.id.rl_rechagedl);

		rl_rechage.setOnClickListener(this);
		rl_rechagedl.setOnClickListener(this);

		et_rechange_value = (EditText) findViewById(R.id.et_rechange_value);

		// When TextUntil.isValidate accepts the "value" extra, the amount is fixed. The read-only
		// text shows it, the input and both separators are hidden, and the offline and nurse
		// recharge rows are removed.
		if(TextUntil.isValidate(getIntent().getStringExtra("value"))){
			et_rechange_value.setVisibility(View.GONE);
			tv_rechange_value.setVisibility(View.VISIBLE);
			tv_rechange_value.setText(getIntent().getStringExtra("value"));
			rl_rechagedl.setVisibility(View.GONE);
			findViewById(R.id.vi_line).setVisibility(View.GONE);
			findViewById(R.id.vi_line2).setVisibility(View.GONE);
			rl_rechage.setVisibility(View.GONE);
		}

		// "month_value" is also copied into the hidden input, because onClick reads the amount
		// from that input whenever no "value" extra is present. Example: with month_value "300"
		// and no value, both payment buttons charge "300".
		if(TextUntil.isValidate(getIntent().getStringExtra("month_value"))){
			et_rechange_value.setVisibility(View.GONE);
			tv_rechange_value.setVisibility(View.VISIBLE);
			tv_rechange_value.setText(getIntent().getStringExtra("month_value"));
			et_rechange_value.setText(getIntent().getStringExtra("month_value"));
		}

		findViewById(R.id.ll_ali).setOnClickListener(this);//支付宝充值
		findViewById(R.id.ll_wechat).setOnClickListener(this);//微信充值
		findViewById(R.id.ll_wechatgroup).setOnClickListener(this);//银行充值

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		
		getMenuInflater().inflate(R.menu.rechange, menu);
		// Returning true lets the inflated menu be displayed.
		return true;
	}

	@Override
	public void onClick(View view) {
		 switch( view.getId() ){
		 case R.id.ll_wechat:
			 // The "value" extra takes precedence over the input. With value "200", the payment
			 // uses "200" whatever was typed.
			 String amount = TextUntil.isValidate(getIntent().getStringExtra("value")) ? getIntent().getStringExtra("value") : et_rechange_value.getText().toString();
			 if(!TextUntil.isValidate(amount)){
					UIHelper.showMyToast(RechangeActivity.this, "请输入充值金额");
				}else{
					// Stores the pay style code and the amount in the "wechatpay" preferences and
					// clears any orderId left from an earlier payment. commit() writes
					// synchronously, so the values are saved before the task is started.
					SharedPreferences prefs = getSharedPreferences("wechatpay", MODE_PRIVATE);
					SharedPreferences.Editor ed = prefs.edit();
					ed.putString("paystyle", "01");
					ed.putString("payvalue", amount);
					ed.remove("orderId");
					ed.commit();
					// WeixinPayTask receives this activity, the amount and the server action URL,
					// and is then run with execute().
					WeixinPayTask getPrepayId = new WeixinPayTask();
			 	    getPrepayId.setParams(
			 	    		RechangeActivity.this,amount,
			 	    		"http://203.0.113.10:8081/NBBT/rest/client"
										+"/alipay/alipayWxAction.action");
		 	    	getPrepayId.execute();
				}
			 break;

		 case R.id.ll_wechatgroup:
			UIHelper.showMyToast(RechangeActivity.this, "对不起，银联充值方式尚未开通！");
			break;
			 
		 case R.id.ll_ali:
			// Uses the same precedence as the WeChat branch, but here the empty-input check only
			// runs when no "value" extra is set.
			if(TextUntil.isValidate(getIntent().getStringExtra("value"))){
				rechargeByAliPay( getIntent().getStringExtra("value"), "安和护理充值" );
			}else if(!TextUntil.isValidate(et_rechange_value.getText().toString())){
				UIHelper.showMyToast(RechangeActivity.this, "请输入充值金额");
			}else{
				Trace.e("java-----------------------"+et_rechange_value.getText().toString());
				rechargeByAliPay( et_rechange_value.getText().toString(), "安和护理充值" );
			}
			break;
		 case R.id.rl_rechagedl:
			 Intent i = new Intent(RechangeActivity.this,PayOfflineActivity.class);
			 startActivity(i);
			 break;
		 case R.id.rl_nurser_rechange:
			Intent intent = new Intent(RechangeActivity.this,NurserRechangeActivity.class);
			startActivity(intent);
			break;
		// This is the last case, so no break is needed.
		case R.id.backLayout:
			finish();
		 }

	}

	/**
	 * Shows a dialog with the alert_rechange layout. Only its OK button gets a listener, which
	 * dismisses the dialog and finishes the activity.
	 */
	private void rechange_alert() {
		final AlertDialog alert = new AlertDialog.Builder(this).create();
		// The dialog is shown first so that its own content is installed before setContentView
		// replaces it with the custom layout.
		alert.show();
		Window window = alert.getWindow();
		window.setContentView(R.layout.alert_rechange);
		TextView tv_text = (TextView) window
				.findViewById(R.id.tv_text);
		TextView tv_title_text = (TextView) window
				.findViewById(R.id.tv_title_text);
		TextView tv_ok = (TextView) window.findViewById(R.id.tv_ok);
		tv_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				alert.dismiss();
				finish();
			}
		});
	}
	
	/**
	 * Delegates to the AliPayTool singleton with the amount, the subject text and two empty
	 * strings. Only the success callback is handled, and it shows a confirmation dialog.
	 */
	private void rechargeByAliPay(String moneyNum,String payinfo){
		  AliPayTool.getInstance().onItemClick(this, moneyNum, payinfo, "", "", new AliPayListener() {
			  
			@Override
			public void rechargeSuccefull(JSONObject jsonObject) {
				
				DialogTool.showAlterDialog(RechangeActivity.this, "充值成功了！");
			}
		});
	}
}
