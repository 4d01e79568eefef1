package com.umeng.socialize.weixin.view;

import android.app.Activity;

/**
 * Stand-in for Umeng's WeChat share callback screen (com.umeng.socialize.weixin.view.WXCallbackActivity):
 * WeChat opens it when a share returns; it only closes.
 */
public class WXCallbackActivity extends Activity {

	@Override
	protected void onResume() {
		super.onResume();
		finish();
	}
}
