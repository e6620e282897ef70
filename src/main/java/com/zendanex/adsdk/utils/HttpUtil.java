/*
 * Posts one upload body as raw bytes and returns only the status code, with -1 for any exception.
 */
package com.zendanex.adsdk.utils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class HttpUtil {
	private static final int TIMEOUT = 15 * 1000;

	/**
	 * Posts body to url + "?" + params + "&duid=" + duid and returns the HTTP status code, or -1 when
	 * the server cannot be reached.
	 */
	public static int postContent(String url, String duid, String params, byte[] body) {
		HttpURLConnection conn = null;
		try {
			// Only duid is URL-encoded; params is appended as given, so it must already be a valid
			// query string.
			conn = (HttpURLConnection) new URL(url + "?" + params + "&duid="
					+ URLEncoder.encode(duid, "UTF-8")).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			// Waits for the server's answer; the response body is never read.
			return conn.getResponseCode();
		} catch (Exception e) {
			if (Log.isLoggable()) {
				Log.e("post to " + url + " failed, " + e);
			}
			// -1 is not an HTTP status, so it cannot be mistaken for a real response.
			return -1;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
