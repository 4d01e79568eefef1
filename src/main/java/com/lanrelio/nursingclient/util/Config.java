/*
 * Reads this app's own version code and name from the package manager, returning -1 or "" if the
 * package lookup fails.
 */
package com.lanrelio.nursingclient.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The installed version, from the package.
 */
public class Config {

	public static int getVerCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return -1;
		}
	}

	public static String getVerName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
