/*
 * Collects five star ratings and a memo, and posts them on a background task to the server's
 * evaluate-order action, with the order, nurse and month from the intent. On success it raises the
 * order-history and in-service reload flags and returns RESULT_OK with the posted parameters as
 * JSON under "commentInfo". Otherwise it shows the server's message or a failure toast.
 */
package com.lanrelio.nursingclient.controller;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lanrelio.nursingclient.BaseActivity;
import com.lanrelio.nursingclient.R;
import com.lanrelio.nursingclient.util.DialogTool;
import com.lanrelio.nursingclient.util.HttpGetPost;
import com.lanrelio.nursingclient.util.Res;
import com.lanrelio.nursingclient.util.UIHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评价家护师：爱心、细心、耐心、家政、护理五项评分和评价内容。从订单详情打开（nursrid、orderid），
 * 或在月结账单支付后打开（orderid、month）。
 */
public class EvaluationActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * One bar per score; each is sent under the key with the same suffix (ax, xx, nx, jz, hl).
	 */
	private RatingBar rb_ax, rb_xx, rb_nx, rb_jz, rb_hl;
	private EditText et_memo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, this, EvaluationActivity.class);
		setContentView(R.layout.activity_evaluation);
		tvTitle = (TextView) findViewById(R.id.main_head_title);
		tvTitle.setText("评价");
		btnBack = (LinearLayout) findViewById(R.id.backLayout);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		rb_ax = (RatingBar) findViewById(R.id.rb_ax);
		rb_xx = (RatingBar) findViewById(R.id.rb_xx);
		rb_nx = (RatingBar) findViewById(R.id.rb_nx);
		rb_jz = (RatingBar) findViewById(R.id.rb_jz);
		rb_hl = (RatingBar) findViewById(R.id.rb_hl);
		et_memo = (EditText) findViewById(R.id.et_memo);
		findViewById(R.id.btn_evaluation).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backLayout:
			finish();
			break;
		case R.id.btn_evaluation:
			httpPost();
			break;
		}
	}

	private void httpPost() {
		final Dialog progressDialog = DialogTool.getQueryLoadingDialog(this);
		progressDialog.show();
		final Map<String, String> params = new HashMap<String, String>();
		// String.valueOf turns a missing orderid extra into the text "null" rather than a null
		// value.
		params.put("orderId", String.valueOf(getIntent().getStringExtra("orderid")));
		// Absent extras become empty strings, so every key is present in the posted map and in the
		// returned commentInfo.
		params.put("nurseId", getIntent().hasExtra("nursrid") ? getIntent().getStringExtra("nursrid") : "");
		params.put("month", getIntent().hasExtra("month") ? getIntent().getStringExtra("month") : "");
		// The cast truncates fractional ratings: 3.5 stars is sent as 3.
		params.put("ax", String.valueOf((int) rb_ax.getRating()));
		params.put("xx", String.valueOf((int) rb_xx.getRating()));
		params.put("nx", String.valueOf((int) rb_nx.getRating()));
		params.put("jz", String.valueOf((int) rb_jz.getRating()));
		params.put("hl", String.valueOf((int) rb_hl.getRating()));
		params.put("memo", et_memo.getText().toString().trim());
		new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... input) {
				return new HttpGetPost(mImplContext).http_post(
						"http://203.0.113.10:8081/NBBT/rest/client/orders/evaluateOrder.action", params);
			}

			@Override
			protected void onPostExecute(String s) {
				// Dismissed before parsing, so a bad reply does not leave the dialog showing.
				progressDialog.dismiss();
				try {
					JSONObject jo = new JSONObject(s);
					if (Res.isSuccess(jo)) {
						UIHelper.showMyToast(EvaluationActivity.this, "评价成功");
						GlobalBuffer.isUpdateOrderHistory = GlobalBuffer.isUpdateOrderServicing = true;
						// params is the same map that was posted, so the caller receives exactly
						// what was sent, including an empty nurseId or month.
						setResult(RESULT_OK, new Intent().putExtra("commentInfo", new JSONObject(params).toString()));
						finish();
					} else {
						UIHelper.showMyToast(EvaluationActivity.this, jo.optString("message"));
					}
				} catch (JSONException e) {
					UIHelper.showMyToast(EvaluationActivity.this, "评价失败");
				}
			}
		}.execute();
	}
}
