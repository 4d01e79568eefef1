package com.lanrelio.nursingclient.util;

import com.lanrelio.nursingclient.controller.GlobalBuffer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Text conversions shared by the screens.
 */
public class StringUtils {

	/** Encodes free text for a URL's query string. */
	public static String translateStringForDB(String text) {
		if (text == null)
			return "";
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	/** A bill's paystatus as a label: "01" unpaid, "02" paid. */
	public static String translateBillPayType(String paystatus) {
		if ("01".equals(paystatus))
			return "未支付";
		if ("02".equals(paystatus))
			return "已支付";
		return "";
	}

	/** The care type's name, from the care content that DialogTool.getCareContentByVolley saved. */
	public static String getCareNameById(String careid) {
		String content = GlobalBuffer.mInstance == null ? null
				: GlobalBuffer.mInstance.getProperty(DialogTool.CARE_CONTENT);
		if (!TextUntil.isValidate(content, careid))
			return "";
		try {
			JSONArray array = new JSONArray(content);
			for (int i = 0; i < array.length(); i++) {
				JSONObject care = array.getJSONObject(i);
				if (careid.equals(care.optString("care_id")))
					return care.optString("name");
			}
		} catch (Exception e) {
			Trace.e("care content: " + e);
		}
		return "";
	}

	public static boolean isEmpty(String text) {
		return text == null || text.trim().length() == 0;
	}

	/** The elder's gender code as text: "0" 女, "1" 男. */
	public static String tranGenderToString(String xb) {
		if ("0".equals(xb))
			return "女";
		if ("1".equals(xb))
			return "男";
		return "";
	}

	/** Lower-case hex of the bytes. */
	public static String byte2hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes)
			sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		return sb.toString();
	}
}
