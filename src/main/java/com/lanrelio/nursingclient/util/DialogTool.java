package com.lanrelio.nursingclient.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lanrelio.nursingclient.controller.GlobalBuffer;

import org.json.JSONObject;

/**
 * Dialogs shared by the screens, and the care content loaded after login.
 */
public class DialogTool {

	/** the property that keeps the care types' JSON array */
	public static final String CARE_CONTENT = "careContent";

	/**
	 * @return a loading dialog, not yet shown; dismissing it after its screen is destroyed (an
	 *         answer that came after the user left) does nothing, as the window went with the screen
	 */
	public static Dialog getQueryLoadingDialog(final Context context) {
		ProgressDialog dialog = new ProgressDialog(context) {
			@Override
			public void dismiss() {
				if (!(context instanceof Activity && ((Activity) context).isDestroyed()))
					super.dismiss();
			}
		};
		dialog.setMessage("加载中…");
		dialog.setCancelable(true);
		return dialog;
	}

	public static void showAlterDialog(Context context, String message) {
		new AlertDialog.Builder(context).setTitle("提示").setMessage(message)
				.setPositiveButton("确定", null).show();
	}

	/** Loads the care types, whose names StringUtils.getCareNameById reads. */
	public static void getCareContentByVolley(Context context) {
		StringRequest request = new StringRequest(Request.Method.GET,
				"http://203.0.113.10:8081/NBBT/rest/client/service/careContent.action",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jo = new JSONObject(response);
							if (Res.isSuccess(jo))
								GlobalBuffer.mInstance.setProperty(CARE_CONTENT, jo.optString("response"));
						} catch (Exception e) {
							Trace.e("care content: " + e);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Trace.e("care content: " + error);
					}
				});
		GlobalBuffer.getRequestQueue().add(request);
	}
}
