package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for JPush's push SDK (cn.jpush.android.api.JPushInterface), which no registry serves in
 * a form that loads here. Nothing is pushed: no message ever arrives.
 */
public class JPushInterface {
	public static void init(Context context) {
	}

	public static void stopPush(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
