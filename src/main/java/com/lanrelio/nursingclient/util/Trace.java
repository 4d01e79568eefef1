/*
 * Writes log lines under one tag, and only when BuildConfig.DEBUG is true.
 */
package com.lanrelio.nursingclient.util;

import android.util.Log;

import com.lanrelio.nursingclient.BuildConfig;

/**
 * The app's log, written only in debug builds.
 */
public class Trace {
	private static final String TAG = "nursingclient";

	public static void e(String msg) {
		// String.valueOf writes a null message as "null".
		if (BuildConfig.DEBUG)
			Log.e(TAG, String.valueOf(msg));
	}

	public static void d(String msg) {
		if (BuildConfig.DEBUG)
			Log.d(TAG, String.valueOf(msg));
	}
}
