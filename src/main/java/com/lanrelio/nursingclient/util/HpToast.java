package com.lanrelio.nursingclient.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Short messages at the bottom of the screen, or where asked.
 */
public class HpToast {

	public static void showMessageBottom(Context context, String message) {
		showCustomToast(context, message, Gravity.BOTTOM);
	}

	public static void showCustomToast(Context context, String message, int gravity) {
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		toast.setGravity(gravity, 0, gravity == Gravity.BOTTOM ? 100 : 0);
		toast.show();
	}
}
