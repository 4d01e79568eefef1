/*
 * Runs one payment request, and setParams must come before execute. onPreExecute shows a loading
 * dialog, and the background step fetches the prepay data from url with the amount as totalFee.
 * onPostExecute closes the dialog and either hands a PayReq to the WeChat SDK or shows a toast.
 */
package com.lanrelio.nursingclient.weixinpay;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;

import com.lanrelio.nursingclient.util.DialogTool;
import com.lanrelio.nursingclient.util.HttpGetPost;
import com.lanrelio.nursingclient.util.Res;
import com.lanrelio.nursingclient.util.Trace;
import com.lanrelio.nursingclient.util.UIHelper;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * 微信支付：向服务器取预支付单，再交给微信发起支付。结果由 wxapi.WXPayEntryActivity 接收，
 * 它读取调用方事先写入 SharedPreferences "wechatpay" 的 paystyle/payvalue/orderId/month。
 */
public class WeixinPayTask extends AsyncTask<Void, Void, String> {
	private static final String APP_ID = "YOUR_WECHAT_APP_ID";
	private Activity activity;
	private String amount;
	private String url;
	private Dialog progressDialog;

	public void setParams(Activity activity, String amount, String url) {
		this.activity = activity;
		this.amount = amount;
		this.url = url;
	}

	@Override
	protected void onPreExecute() {
		progressDialog = DialogTool.getQueryLoadingDialog(activity);
		progressDialog.show();
	}

	@Override
	protected String doInBackground(Void... params) {
		return new HttpGetPost(activity).getContent(url + "?totalFee=" + amount, 1);
	}

	@Override
	protected void onPostExecute(String result) {
		progressDialog.dismiss();
		Trace.e("alipayWxAction-------   " + result);
		try {
			JSONObject jo = new JSONObject(result);
			JSONObject prepay = jo.optJSONObject("response");
			// Only a successful envelope with a response object starts payment; otherwise the
			// server's message, or a generic failure text, is toasted. A result that doesn't parse
			// as JSON lands in the catch.
			if (Res.isSuccess(jo) && prepay != null) {
				PayReq req = new PayReq();
				// A missing appid or package falls back to APP_ID and the SDK's usual package
				// value; the other fields pass through as the server sent them, or empty if
				// absent.
				req.appId = prepay.optString("appid", APP_ID);
				req.partnerId = prepay.optString("partnerid");
				req.prepayId = prepay.optString("prepayid");
				req.packageValue = prepay.optString("package", "Sign=WXPay");
				req.nonceStr = prepay.optString("noncestr");
				req.timeStamp = prepay.optString("timestamp");
				req.sign = prepay.optString("sign");
				IWXAPI api = WXAPIFactory.createWXAPI(activity, null);
				api.registerApp(APP_ID);
				api.sendReq(req);
			} else {
				UIHelper.showMyToast(activity, jo.optString("message", "获取支付信息失败"));
			}
		} catch (Exception e) {
			UIHelper.showMyToast(activity, "获取支付信息失败");
		}
	}
}
