package com.lanrelio.nursingclient.util;

import android.content.Context;

import com.lanrelio.nursingclient.controller.GlobalBuffer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Blocking HTTP calls to the server, for worker threads. Each call sends the user's userId and
 * token headers, as the Volley requests do, and answers "connectionerror" when the server can't
 * be reached.
 */
public class HttpGetPost {

	public static final String CONNECTION_ERROR = "connectionerror";

	public HttpGetPost(Context context) {
	}

	/** GET (type 1). */
	public String getContent(String url, int type) {
		return request("GET", url, null);
	}

	/** PUT (type 2) with the map as a form body; pictures travel as hex text in "file1"/"file2". */
	public String getPutContent(String url, int type, Map<String, String> params) {
		return request("PUT", url, params);
	}

	/** POST with the map, if any, as a form body. */
	public String http_post(String url, Map<String, String> params) {
		return request("POST", url, params);
	}

	private String request(String method, String url, Map<String, String> params) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(GlobalBuffer.rewriteUrl(url)).openConnection();
			conn.setRequestMethod(method);
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			if (TextUntil.isValidate(GlobalBuffer.userId))
				conn.setRequestProperty("userId", GlobalBuffer.userId);
			if (TextUntil.isValidate(GlobalBuffer.token))
				conn.setRequestProperty("token", GlobalBuffer.token);
			if (params != null) {
				StringBuilder body = new StringBuilder();
				for (Map.Entry<String, String> e : params.entrySet()) {
					if (body.length() > 0)
						body.append('&');
					body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
				}
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(body.toString().getBytes("UTF-8"));
				out.close();
			}
			InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
			if (in == null)
				return CONNECTION_ERROR;
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) > 0;)
				buf.write(b, 0, n);
			in.close();
			return buf.toString("UTF-8");
		} catch (Exception e) {
			Trace.e("HttpGetPost " + url + ": " + e);
			return CONNECTION_ERROR;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
