package com.lanrelio.nursingclient.jpush;

import cn.jpush.android.api.JPushInterface;

import com.lanrelio.nursingclient.controller.GlobalBuffer;

/**
 * Starts the push service on first use, and stops it when the app is left.
 */
public class JPushClient {
	private static JPushClient instance;

	private JPushClient() {
		JPushInterface.init(GlobalBuffer.mContext);
	}

	public static synchronized JPushClient getInstance() {
		if (instance == null)
			instance = new JPushClient();
		return instance;
	}

	public void stopPush() {
		JPushInterface.stopPush(GlobalBuffer.mContext);
	}
}
