/*
 * Shows the outcome of a WeChat payment handed back to the app and carries out the matching
 * server-side step. onCreate and onNewIntent pass the incoming intent to the WeChat API, which
 * calls onResp. On success, onResp reads the private "wechatpay" preferences to choose between
 * confirming an order through orderpay and reloading the balance through refreshCashThenFinish.
 * orderpay reports back through showCommitSuccessDialog, whose button opens the next screen. Both
 * network paths raise GlobalBuffer update flags and use its request queue and credentials.
 */
package com.lanrelio.nursingclient.wxapi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.lanrelio.nursingclient.BaseActivity;
import com.lanrelio.nursingclient.R;
import com.lanrelio.nursingclient.controller.EvaluationActivity;
import com.lanrelio.nursingclient.controller.GlobalBuffer;
import com.lanrelio.nursingclient.controller.NursingClientMainActivity;
import com.lanrelio.nursingclient.util.DialogTool;
import com.lanrelio.nursingclient.util.Res;
import com.lanrelio.nursingclient.util.TextUntil;
import com.lanrelio.nursingclient.util.Trace;
import com.lanrelio.nursingclient.util.UIHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler, View.OnClickListener {

	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

    /**
     * Created in onCreate with the app ID; onNewIntent relies on it already existing, which holds
     * because onCreate always runs first.
     */
    private IWXAPI api;

    /**
     * Result label; onResp writes the success, cancel or failure text into it.
     */
    private TextView mWXPayDialogLabelText;

    private Button mWXPayDialogcommit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, this, WXPayEntryActivity.class);
		setContentView(R.layout.pay_result);

        mWXPayDialogLabelText = (TextView) findViewById(R.id.mWXPayDialogLabelText);
        mWXPayDialogcommit = (Button) findViewById(R.id.mWXPayDialogcommit);
        // The commit button only closes this screen; see onClick.
        mWXPayDialogcommit.setOnClickListener(this);

		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // Dispatches the launching intent to onReq or onResp on this activity.
        api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent() pointing at the newest intent when the activity is reused
		// instead of recreated.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);

		// 5 is the WeChat pay response type
		if (resp.getType() == 5) {
            // errCode 0 is treated as success, -2 as cancellation, and every other code as
            // failure.
            if (resp.errCode == 0) {
                mWXPayDialogLabelText.setText("支付成功");

                // Order path: only when TextUntil.isValidate accepts the stored paystyle, payvalue
                // and orderId together, and paystyle is "02", is the order confirmed with payvalue
                // sent as yzf; any other paystyle here leaves only the success text.
                if(TextUntil.isValidate(getSharedPreferences("wechatpay", 0).getString("paystyle", ""),getSharedPreferences("wechatpay", 0).getString("payvalue", ""),getSharedPreferences("wechatpay", 0).getString("orderId", ""))) {
                    if(getSharedPreferences("wechatpay", 0).getString("paystyle", "").equals("02")){
                        orderpay(getSharedPreferences("wechatpay", 0).getString("payvalue", ""));
                    }
                }
                else{
                    // Reached whenever the three stored values are not all accepted. With paystyle
                    // "01", the four update flags are raised and the balance is reloaded before
                    // the screen closes; otherwise only the text changes.
                    if(getSharedPreferences("wechatpay", 0).getString("paystyle", "").equals("01")) {
                        GlobalBuffer.isUpdateBills = true;
                        GlobalBuffer.isUpdatePaycash = true;
                        GlobalBuffer.isUpdateCash = true;
                        GlobalBuffer.isUpdateMine = true;
                        refreshCashThenFinish();
                    }
                }
            }
            else if(resp.errCode == -2){
                mWXPayDialogLabelText.setText("取消支付");
            }
            else{
                mWXPayDialogLabelText.setText("支付失败");
            }
		}
	}

    @Override
    public void onClick(View v) {
        // Only the commit button is handled; it closes the screen without touching any payment
        // state.
        switch (v.getId()) {
            case R.id.mWXPayDialogcommit:
                finish();
                break;
        }

    }

    /**
     * Confirms a paid order with the server by sending orderId, yzf, billType and month as query
     * parameters. A loading dialog covers the call and is dismissed on both response and error.
     */
    private void orderpay(String yzf) {
        final Dialog progressDialog = DialogTool.getQueryLoadingDialog(this);
        progressDialog.show();

        SimpleDateFormat dateForm = new SimpleDateFormat("yyyy-MM", Locale.getDefault());
        Date nowDate = new Date();
        String month = dateForm.format(nowDate);
        String billType = "04";
        // If a month is stored and accepted, that month is sent with billType "01"; otherwise the
        // current month, formatted as year-month, is sent with billType "04".
        if(TextUntil.isValidate(getSharedPreferences("wechatpay", 0).getString("month", ""))) {
            month = getSharedPreferences("wechatpay", 0).getString("month", "");
            billType = "01";
        }

        StringRequest sr = new StringRequest(Request.Method.GET, "http://203.0.113.10:8081/NBBT/rest/admin/users/payOrder.action?orderId="
                + getSharedPreferences("wechatpay", 0).getString("orderId", "") + "&yzf=" + yzf + "&billType=" + billType + "&month=" + month, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();

                try {
                    final JSONObject jo = new JSONObject(response);

                    // Nothing is shown when Res.isSuccess rejects the reply. Status "1" raises the
                    // update flags and opens the success dialog; any other status toasts the
                    // server's message.
                    if (Res.isSuccess(jo)) {
                        if (jo.optString("status").equals("1")) {
                            GlobalBuffer.isUpdateBills = true;
                            GlobalBuffer.isUpdatePaycash = true;
                            GlobalBuffer.isUpdateCash = true;
                            GlobalBuffer.isUpdateMine = true;
                            showCommitSuccessDialog();
                        }
                        else{
                            UIHelper.showMyToast(WXPayEntryActivity.this, jo.optString("message"));
                        }
                    }
                } catch (JSONException e) {
                    // A malformed reply is only logged, so the user sees neither a dialog nor a
                    // toast.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Trace.e(error.toString());
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("userId", GlobalBuffer.userId);
                params.put("token", GlobalBuffer.token);
                return params;
            }
        };

        // 10 second timeout, 0 retries and a backoff multiplier of 1.0, so a timed-out call
        // reaches the error listener after one attempt.
        sr.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f));
        GlobalBuffer.getRequestQueue().add(sr);
    }

    /** After a top-up the balance is read again, so that the screens rebuilding on the flags show it. */
    private void refreshCashThenFinish() {
        StringRequest sr = new StringRequest(Request.Method.GET, "http://203.0.113.10:8081/NBBT/rest/client/user/userInfo.action",
                new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jo = new JSONObject(response);
                    if (Res.isSuccess(jo)) {
                        // Only tVoucher from the reply's response object is cached. A missing
                        // response object makes getJSONObject throw JSONException, which skips the
                        // cache update.
                        GlobalBuffer.cashInfoString = jo.getJSONObject("response").optString("tVoucher");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // finish runs after success, rejected replies and parse errors alike, and the
                // error listener below also finishes, so the screen closes whichever way the call
                // ends.
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Trace.e(error.toString());
                finish();
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("userId", GlobalBuffer.userId);
                params.put("token", GlobalBuffer.token);
                return params;
            }
        };
        // No retry policy is set, so the default Volley policy applies.
        GlobalBuffer.getRequestQueue().add(sr);
    }

    private void showCommitSuccessDialog() {
        final AlertDialog dlg = new AlertDialog.Builder(WXPayEntryActivity.this).create();
        // show() comes before setContentView because an AlertDialog installs its own layout when
        // first shown, which would otherwise replace the custom one.
        dlg.show();
        Window window = dlg.getWindow();

        window.setContentView(R.layout.alert_dialog_commit);
        window.findViewById(R.id.mSettlementDialogTotalTitleLabel).setVisibility(View.VISIBLE);

        // A stored, accepted month marks a monthly bill: the dialog hides the detail text, and its
        // button opens EvaluationActivity with the order id and month. Otherwise the dialog
        // reports a placed order, and its button returns to the main activity.
        if(TextUntil.isValidate(getSharedPreferences("wechatpay", 0).getString("month", ""))) {
            ((TextView) window.findViewById(R.id.mSettlementDialogTotalTitleLabel)).setText("月账单支付成功");
            ((TextView) window.findViewById(R.id.mSettlementDialogTotalLabelText)).setVisibility(View.GONE);
            window.findViewById(R.id.commit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent mainIntent = new Intent(WXPayEntryActivity.this, EvaluationActivity.class);
                    mainIntent.putExtra("orderid", getSharedPreferences("wechatpay", 0).getString("orderId", ""));
                    mainIntent.putExtra("month", getSharedPreferences("wechatpay", 0).getString("month", ""));
                    startActivity(mainIntent);
                    WXPayEntryActivity.this.finish();
                    dlg.dismiss();
                }
            });
        }
        else{
            ((TextView) window.findViewById(R.id.mSettlementDialogTotalTitleLabel)).setText("下单成功");
            ((TextView) window.findViewById(R.id.mSettlementDialogTotalLabelText)).setText("我们的家护师会在1小时内联系您，请保持手机畅通。");
            window.findViewById(R.id.commit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent mainIntent = new Intent(WXPayEntryActivity.this, NursingClientMainActivity.class);
                    mainIntent.putExtra("from", "OrdersPayActivity");
                    startActivity(mainIntent);
                    WXPayEntryActivity.this.finish();
                    dlg.dismiss();
                }
            });
        }
    }
}
