/*
 * Keeps at most one loading dialog in a static field; showing a new one first dismisses and drops
 * the previous one.
 */
package com.lanrelio.nursingclient.dialog;

import android.app.Dialog;
import android.content.Context;

import com.lanrelio.nursingclient.util.DialogTool;

/**
 * The one loading dialog of a background check.
 */
public class HpDialog {
	private static Dialog loading;

	public static void showLoadingDialog(Context context, String message) {
		dismissLoadingDialog();
		loading = DialogTool.getQueryLoadingDialog(context);
		loading.setTitle(message);
		loading.show();
	}

	public static void dismissLoadingDialog() {
		if (loading != null && loading.isShowing())
			loading.dismiss();
		// Cleared even when the dialog was not showing, so a later dismiss does nothing.
		loading = null;
	}
}
