package com.tencent.mm.sdk.openapi;

import android.content.Intent;

/**
 * Stand-in for WeChat's SDK entry (com.tencent.mm.sdk.openapi.IWXAPI).
 */
public interface IWXAPI {
	boolean registerApp(String appId);

	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
