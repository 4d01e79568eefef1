/*
 * Caches the screen density, width and height in static fields so other classes can read them
 * without an Activity. inits reads them from the Activity's default display and skips the work
 * once all three are nonzero.
 */
package com.lanrelio.nursingclient.util;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;

/**
 * 
 *  描述：存储屏幕参数
 */
public class Configure {
	public static int screenHeight = 0;//屏幕高度
	public static int screenWidth = 0;//屏幕宽度
	public static float screenDensity = 0;
	public static DisplayMetrics dm = null;
	public static void  inits( Activity context){
		// If any one field is still 0, all three are read again.
		if ((screenDensity == 0) || (screenWidth == 0) || (screenHeight == 0)) {
			 dm = new DisplayMetrics();
			context.getWindowManager().getDefaultDisplay().getMetrics(dm);
			screenDensity = dm.density;
			screenHeight = dm.heightPixels;
			screenWidth = dm.widthPixels;
			Log.v("Configure", "Configure.screenDensity:" + Configure.screenDensity + "   Configure.screenHeight:"
					+ Configure.screenHeight + "  Configure.screenWidth:" + Configure.screenWidth);
		}
		
	}
	
}
