package com.lanrelio.nursingclient.controller;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.lanrelio.nursingclient.util.UIHelper;

import org.json.JSONArray;

/**
 * The application: the logged-in user, the screens' reload flags, the saved properties and the
 * request queue that every Volley call goes through.
 */
public class GlobalBuffer extends Application {

	public static GlobalBuffer mInstance;
	public static Context mContext;

	public static String userId = "";
	public static String token = "";
	public static String userInfoString = "";
	public static String cashInfoString = "";
	public static String usersname = "";
	public static String myAddress = "";

	public static boolean isUpdateBills, isUpdateCash, isUpdateDetail, isUpdateMine, isUpdateOlders,
			isUpdateOrderHistory, isUpdateOrderServicing, isUpdateOrderUnserviced, isUpdatePaycash;

	public static int selectEquipmentCount = 0;
	public static int maxSelectEquipmentCount = 0;
	/** the equipment cart, a JSON array kept in the "EqArray" property */
	public static JSONArray EqArray = new JSONArray();

	/**
	 * The server's base address (for example http://127.0.0.1:8081), from the system property
	 * nbbt.server. When set, every request to the addresses that the code names goes there.
	 */
	public static String serverBase = System.getProperty("nbbt.server");

	private static RequestQueue requestQueue;

	public boolean mIs = false;
	public LocationClient mLocationClient;
	public LocationClient mLc;

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		mContext = getApplicationContext();
		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location != null && location.getAddrStr() != null)
					myAddress = location.getAddrStr();
			}
		});
	}

	/** Sends a URL that names one of the server's fixed addresses to {@link #serverBase}. */
	public static String rewriteUrl(String url) {
		if (serverBase == null || url == null)
			return url;
		return url.replaceFirst("^http://203\\.0\\.113\\.(10|1|209):8081", serverBase);
	}

	public static synchronized RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(mContext, new HurlStack(new HurlStack.UrlRewriter() {
				@Override
				public String rewriteUrl(String originalUrl) {
					return GlobalBuffer.rewriteUrl(originalUrl);
				}
			}));
		}
		return requestQueue;
	}

	private SharedPreferences prefs() {
		return getSharedPreferences("nursingclient", Context.MODE_PRIVATE);
	}

	/** @return the saved value, or null when the key was never saved */
	public String getProperty(String key) {
		return prefs().getString(key, null);
	}

	public void setProperty(String key, String value) {
		prefs().edit().putString(key, value).commit();
	}

	public boolean ifConnectNetWork() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** whether to check for a new version at start; on unless the "checkUp" property says "false" */
	public boolean isCheckUp() {
		return !"false".equals(getProperty("checkUp"));
	}

	/** Raises every screen's reload flag after the user logged in or out. */
	public static void refreshForLoginOrout() {
		isUpdateBills = isUpdateCash = isUpdateDetail = isUpdateMine = isUpdateOlders = true;
		isUpdateOrderHistory = isUpdateOrderServicing = isUpdateOrderUnserviced = isUpdatePaycash = true;
	}

	/** Forgets the user and the saved password, tells the user, and closes the screen that asked. */
	public static void logout(Activity activity) {
		userId = "";
		token = "";
		userInfoString = "";
		cashInfoString = "";
		usersname = "";
		mInstance.prefs().edit().remove("password").commit();
		refreshForLoginOrout();
		UIHelper.showMyToast(activity, "已退出登录");
		activity.finish();
	}
}
