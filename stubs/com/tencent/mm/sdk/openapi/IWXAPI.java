/*
 * Declares only three methods, unlike the real IWXAPI, which also has isWXAppInstalled, sendResp
 * and others.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Stand-in for WeChat's SDK entry (com.tencent.mm.sdk.openapi.IWXAPI).
 */
public interface IWXAPI {
	boolean registerApp(String appId);

	boolean sendReq(BaseReq req);

	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
