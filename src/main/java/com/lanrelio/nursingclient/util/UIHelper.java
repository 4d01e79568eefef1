package com.lanrelio.nursingclient.util;

import android.app.Activity;
import android.content.Context;

import com.lanrelio.nursingclient.task.UpdateCheckTask;
import com.lanrelio.nursingclient.view.CustomToast;

/**
 * Toasts and the version check.
 */
public class UIHelper {

	public static void showMyToast(Activity activity, String message) {
		showReusedToast(activity, null, message);
	}

	/** Shows the message in the given toast, made first when null, and returns it for reuse. */
	public static CustomToast showReusedToast(Activity activity, CustomToast toast, String message) {
		if (toast == null)
			toast = new CustomToast(activity, message);
		toast.setMessage(message);
		toast.show();
		return toast;
	}

	/** Asks the server for a newer version; type 1 is a check the user asked for. */
	public static void CheckVersion(Context context, int type) {
		new UpdateCheckTask(context, type).execute();
	}
}
