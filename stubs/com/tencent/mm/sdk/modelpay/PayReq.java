package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Stand-in for WeChat's SDK pay request (com.tencent.mm.sdk.modelpay.PayReq): the prepay record
 * the app got from its server, handed to WeChat through IWXAPI.sendReq.
 */
public class PayReq extends BaseReq {
	public String appId, partnerId, prepayId, packageValue, nonceStr, timeStamp, sign;

	@Override
	public int getType() {
		return 5;
	}
}
