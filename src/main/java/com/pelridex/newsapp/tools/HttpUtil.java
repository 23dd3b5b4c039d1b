package com.pelridex.newsapp.tools;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpUtil {

	public static String sendGet(String url) {
		return send(url, null);
	}

	/**
	 * Sends params as a UTF-8 form (application/x-www-form-urlencoded).
	 */
	public static String sendPost(String url, Map params) {
		StringBuilder form = new StringBuilder();
		try {
			if (params != null) {
				for (Object key : params.keySet()) {
					if (form.length() > 0) form.append('&');
					form.append(URLEncoder.encode(String.valueOf(key), "UTF-8")).append('=')
							.append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return send(url, form.toString());
	}

	/**
	 * GET when form is null, else POST of form. Returns the response body, or "" on any failure so
	 * that the callers' JSON parse fails and the response is ignored.
	 */
	private static String send(String url, String form) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			if (form != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(form.getBytes("UTF-8"));
				out.close();
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
			in.close();
			return body.toString("UTF-8");
		} catch (Exception e) {
			System.err.println(url + ": " + e);
			return "";
		} finally {
			if (conn != null) conn.disconnect();
		}
	}
}
