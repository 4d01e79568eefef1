/*
 * Shows an order summary built from Intent extras, submits the order to the server as a GET query,
 * and then either confirms a deposit-free order in a dialog or hands the order to the payment
 * screen. init fills the labels and reads the phone number from the cached user info JSON.
 * setBodyView has to run first because the frontPrice branch uses mOrderPayCommitBtn. The commit
 * button starts LoadData at once when a name (xm) is known; otherwise a dialog asks for the name
 * first. LoadData turns the server reply into a status code and passes it through publishProgress,
 * so onProgressUpdate can act on it on the UI thread.
 */
package com.lanrelio.nursingclient.controller;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrelio.nursingclient.BaseActivity;
import com.lanrelio.nursingclient.R;
import com.lanrelio.nursingclient.util.DialogTool;
import com.lanrelio.nursingclient.util.HttpGetPost;
import com.lanrelio.nursingclient.util.Res;
import com.lanrelio.nursingclient.util.TextUntil;
import com.lanrelio.nursingclient.util.Trace;
import com.lanrelio.nursingclient.util.UIHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 订单支付
 */
public class OrdersPayActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Taken from "mobilephone" in GlobalBuffer.userInfoString. It stays null when that string
	 * fails TextUntil.isValidate or does not parse, and is then sent as the text "null".
	 */
	private String phone;
	/**
	 * Starts as GlobalBuffer.usersname and may be replaced by the name entered in the dialog.
	 * After a successful submit it is written back to GlobalBuffer.usersname.
	 */
	private String xm;
	/**
	 * Filled from the "orderid" field of a successful reply and forwarded to
	 * OrderPaymentsActivity.
	 */
	private String orderid;
	private Button mOrderPayCommitBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, this, OrdersPayActivity.class);
		setContentView(R.layout.orders_pay);

		init();
	}

	private void init() {
		setBodyView();
		// Each label is set only when its extra is present; a missing extra leaves the layout's
		// own text.
		if (getIntent().hasExtra("careName"))
			((TextView) findViewById(R.id.mOrderPayCareName)).setText(getIntent().getStringExtra("careName"));
		if (getIntent().hasExtra("nurseName"))
			((TextView) findViewById(R.id.mOrderPayNurseName)).setText(getIntent().getStringExtra("nurseName"));
		if (getIntent().hasExtra("address"))
			((TextView) findViewById(R.id.mOrderPayAddress)).setText(getIntent().getStringExtra("address"));
		// Only startDate is checked, so a missing endDate appears as "null" after the tilde.
		if (getIntent().hasExtra("startDate"))
			((TextView) findViewById(R.id.mOrderPayTime)).setText(
					getIntent().getStringExtra("startDate") + " ~ " + getIntent().getStringExtra("endDate"));
		if (getIntent().hasExtra("totalDay"))
			((TextView) findViewById(R.id.mOrderPayAllDays)).setText(getIntent().getStringExtra("totalDay") + "天");
		if (getIntent().hasExtra("totalPrice"))
			((TextView) findViewById(R.id.mOrderPayTotalMoney)).setText(getIntent().getStringExtra("totalPrice") + "元");
		// A deposit of exactly "0" labels the button as a plain order submit, and any other value
		// labels it as a deposit payment. onProgressUpdate repeats the same test to choose what
		// happens after a successful submit.
		if (getIntent().hasExtra("frontPrice")) {
			Trace.e("payy-------------" + getIntent().getStringExtra("frontPrice"));
			if (getIntent().getStringExtra("frontPrice").toString().equals("0")) {
				mOrderPayCommitBtn.setText("提交订单");
			} else {
				mOrderPayCommitBtn.setText("支付定金");
			}
			((TextView) findViewById(R.id.mOrderPayFrontMoney)).setText(getIntent().getStringExtra("frontPrice")+"元");
		}
		// The name is read once, here; an empty value makes the commit button ask for it.
		xm = GlobalBuffer.usersname;
		Trace.e("xm----------------" + GlobalBuffer.usersname);
		Trace.e("xm----------------" + xm);
		// A JSON parse error only prints the trace, so phone and its label stay unset.
		if (TextUntil.isValidate(GlobalBuffer.userInfoString)) {
			try {
				JSONObject jo = new JSONObject(GlobalBuffer.userInfoString);
				phone = jo.optString("mobilephone");
				((TextView) findViewById(R.id.mOrderPayPhone)).setText(phone);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void setBodyView() {
		btnBack = (LinearLayout) findViewById(R.id.backLayout);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.main_head_title);
		tvTitle.setText("确认订单");
		mOrderPayCommitBtn = (Button) findViewById(R.id.mOrderPayCommitBtn);
		mOrderPayCommitBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mOrderPayCommitBtn:
			// With a valid name the order is submitted straight away; otherwise a dialog collects
			// the name first.
			if (TextUntil.isValidate(xm)) {
				new LoadData().execute();
			} else {
				final Dialog d = new Dialog(OrdersPayActivity.this);
				d.show();
				// A transparent background lets only the custom layout show. setContentView
				// follows show() because the dialog's window content is replaced after it is
				// shown.
				d.getWindow().setBackgroundDrawable(new ColorDrawable(0));
				d.setContentView(R.layout.alert_inputname);
				final EditText et_inputname = (EditText) d.getWindow().findViewById(R.id.et_inputname);
				Button cancel = (Button) d.getWindow().findViewById(R.id.cancel);
				cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						d.dismiss();
					}
				});
				Button commit = (Button) d.getWindow().findViewById(R.id.commit);
				commit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Empty input keeps the dialog open with a toast. Valid input replaces xm
						// before the task starts, so the request carries the entered name.
						if (TextUntil.isValidate(et_inputname.getText().toString())) {
							xm = et_inputname.getText().toString();
							new LoadData().execute();
							d.dismiss();
						} else {
							UIHelper.showMyToast(OrdersPayActivity.this, "请填写您的姓名");
						}
					}
				});
			}
			break;
		case R.id.backLayout:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Percent-encodes a value as UTF-8. String.valueOf turns a null extra into the text "null", so
	 * a missing oldId is sent as oldId=null.
	 */
	private static String encodeParam(String value) throws UnsupportedEncodingException {
		return URLEncoder.encode(String.valueOf(value), "UTF-8");
	}

	/**
	 * Used only for a "0" deposit. Its button opens the main screen with from=OrdersPayActivity,
	 * then finishes this activity.
	 */
	private void showCommitSuccessDialog() {
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.alert_dialog_commit);
		window.findViewById(R.id.mSettlementDialogTotalTitleLabel).setVisibility(View.VISIBLE);
		((TextView) window.findViewById(R.id.mSettlementDialogTotalTitleLabel)).setText("下单成功");
		((TextView) window.findViewById(R.id.mSettlementDialogTotalLabelText))
				.setText("我们的家护师会在1小时内联系您，请保持手机畅通。");

		window.findViewById(R.id.commit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mainIntent = new Intent(OrdersPayActivity.this, NursingClientMainActivity.class);
				mainIntent.putExtra("from", "OrdersPayActivity");
				startActivity(mainIntent);
				finish();
				dlg.dismiss();
			}
		});
	}

	/**
	 * Submits the order off the main thread. returnResult is shared with onProgressUpdate: it
	 * first holds the raw body, and on success it holds the "response" field.
	 */
	public class LoadData extends AsyncTask<String, Integer, String> {
		Dialog progressDialog;
		public String returnResult = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = DialogTool.getQueryLoadingDialog(OrdersPayActivity.this);
			progressDialog.show();

		}

		@Override
		protected String doInBackground(String... input) {
			// Status codes: 1 means success, -1 an empty body or a no-data reply, -2 any other
			// server answer, and -3 an exception (network, encoding or JSON).
			int i = -1;
			try {
				// Every value passes through encodeParam. careId comes from the orderTypeId extra,
				// and from/to come from startDate/endDate.
				String submitURL = "http://203.0.113.10:8081/NBBT/rest/client/orders/" + "addOrder.action?" + "oldId="
						+ encodeParam(getIntent().getStringExtra("oldId")) + "&" + "careId="
						+ encodeParam(getIntent().getStringExtra("orderTypeId")) + "&" + "nurseId="
						+ encodeParam(getIntent().getStringExtra("nurseId")) + "&" + "area="
						+ encodeParam(getIntent().getStringExtra("area"))
						+ "&" + "address=" + encodeParam(getIntent().getStringExtra("address")) + "&" + "from="
						+ encodeParam(getIntent().getStringExtra("startDate")) + "&" + "to="
						+ encodeParam(getIntent().getStringExtra("endDate"))
						+ "&" + "phone=" + encodeParam(phone) + "&" + "ordersource=01&" + "djValue="
						+ encodeParam(getIntent().getStringExtra("frontPrice")) + "&" + "ordersource=01&"
						+ "relatedOrderId=&" + "xm=" + encodeParam(xm);
				returnResult = new HttpGetPost(mImplContext).getContent(submitURL, 1);
				Trace.e("AddOlderInfoTwoActivity       returnResult:" + returnResult);
				if (TextUntil.isValidate(returnResult)) {
					JSONObject jo = new JSONObject(returnResult);
					if (Res.isSuccess(jo)) {
						i = 1;
						// The name is cached globally only after a success, so later orders skip
						// the name prompt.
						GlobalBuffer.usersname = xm;
						// Narrowing to "response" lets onProgressUpdate read orderid directly from
						// it.
						returnResult = jo.optString("response");
					} else if (Res.isNoData(jo)) {
						i = -1;
					} else {
						i = -2;
					}
				} else {
					i = -1;
				}
			} catch (Exception e) {
				Trace.e("cashesActivity ==" + e.toString());
				i = -3;
			}
			// The status travels through publishProgress, so the dialog is dismissed and the UI
			// updated in onProgressUpdate on the UI thread.
			publishProgress(i);
			return returnResult;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			progressDialog.dismiss();
			if (values[0] == 1) {
				try {
					// When the deposit is not "0", the order extras plus phone and orderid are
					// passed to OrderPaymentsActivity. This screen stays open underneath.
					if (getIntent().getStringExtra("frontPrice").equals("0")) {
						showCommitSuccessDialog();
					} else {
						JSONObject jo_res = new JSONObject(returnResult);
						orderid = jo_res.optString("orderid");
						Intent intent = new Intent(OrdersPayActivity.this, OrderPaymentsActivity.class);
						intent.putExtra("frontPrice", getIntent().getStringExtra("frontPrice"));
						intent.putExtra("oldId", getIntent().getStringExtra("oldId"));
						intent.putExtra("orderTypeId", getIntent().getStringExtra("orderTypeId"));
						intent.putExtra("nurseId", getIntent().getStringExtra("nurseId"));
						intent.putExtra("area", getIntent().getStringExtra("area"));
						intent.putExtra("address", getIntent().getStringExtra("address"));
						intent.putExtra("startDate", getIntent().getStringExtra("startDate"));
						intent.putExtra("endDate", getIntent().getStringExtra("endDate"));
						intent.putExtra("phone", phone);
						intent.putExtra("orderid", orderid);
						startActivity(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (values[0] == -1) {
				UIHelper.showMyToast(OrdersPayActivity.this, "提交失败");
			} else if (values[0] == -3) {
				UIHelper.showMyToast(OrdersPayActivity.this, "提交失败");
			} else if (values[0] == -2) {
				UIHelper.showMyToast(OrdersPayActivity.this, "提交失败");
			}
		}

	}
}
