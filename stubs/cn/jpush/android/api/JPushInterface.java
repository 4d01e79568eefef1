package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for JPush's push SDK (cn.jpush.android.api.JPushInterface), which no registry serves in
 * a form that loads here. It keeps only whether the push service runs; no message ever arrives.
 */
public class JPushInterface {
	private static boolean running;

	public static void init(Context context) {
		running = true;
	}

	public static void stopPush(Context context) {
		running = false;
	}

	public static boolean isPushStopped(Context context) {
		return !running;
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
