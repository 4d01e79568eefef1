package com.lanrelio.nursingclient.util;

import org.json.JSONObject;

/**
 * Reads the server's answer envelope {"result","status","message","response","isEnd"}.
 */
public class Res {

	/** @return true when the server handled the call ("result":"success") */
	public static boolean isSuccess(JSONObject jo) {
		return jo != null && "success".equals(jo.optString("result"));
	}

	/** @return true when the answer carries no rows (as a page without rows, "result":"nodata"): an empty or missing "response" */
	public static boolean isNoData(JSONObject jo) {
		if (jo == null)
			return true;
		Object response = jo.opt("response");
		if (response == null || JSONObject.NULL.equals(response))
			return true;
		String text = response.toString().trim();
		return text.length() == 0 || "[]".equals(text) || "{}".equals(text);
	}
}
