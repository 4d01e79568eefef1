package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

// PLACEHOLDER: the WeChat stand-in is completed in the money issue
public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			public boolean registerApp(String id) {
				return true;
			}
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				return false;
			}
		};
	}
}
