package com.tencent.mm.sdk.modelpay;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Stand-in for WeChat's SDK pay answer (com.tencent.mm.sdk.modelpay.PayResp), type 5. It travels
 * to the app's wxapi.WXPayEntryActivity as Intent extras, as WeChat delivers it.
 */
public class PayResp extends BaseResp {
	public String prepayId;

	public PayResp() {
	}

	public PayResp(Bundle b) {
		errCode = b.getInt("_wxapi_baseresp_errcode", ERR_COMM); // no answer is no payment
		errStr = b.getString("_wxapi_baseresp_errstr");
		prepayId = b.getString("_wxapi_payresp_prepayid");
	}

	@Override
	public int getType() {
		return 5;
	}

	public void toBundle(Bundle b) {
		b.putInt("_wxapi_command_type", getType());
		b.putInt("_wxapi_baseresp_errcode", errCode);
		b.putString("_wxapi_baseresp_errstr", errStr);
		b.putString("_wxapi_payresp_prepayid", prepayId);
	}
}
