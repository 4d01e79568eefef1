package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

/**
 * Stand-in for WeChat's SDK factory (com.tencent.mm.sdk.openapi.WXAPIFactory). Billing: no payment
 * is ever made here. A pay request is answered as WeChat answers it, by an Intent to the app's
 * wxapi.WXPayEntryActivity, and the answer is always unpaid (ERR_COMM).
 */
public class WXAPIFactory {
	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			public boolean registerApp(String id) {
				return true;
			}

			public boolean sendReq(BaseReq req) {
				if (!(req instanceof PayReq))
					return false;
				PayResp resp = new PayResp();
				resp.errCode = BaseResp.ERR_COMM;
				resp.errStr = "unpaid";
				resp.prepayId = ((PayReq) req).prepayId;
				Bundle b = new Bundle();
				resp.toBundle(b);
				Intent intent = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity");
				intent.putExtras(b).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				return true;
			}

			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || intent.getIntExtra("_wxapi_command_type", 0) != 5)
					return false;
				handler.onResp(new PayResp(intent.getExtras()));
				return true;
			}
		};
	}
}
