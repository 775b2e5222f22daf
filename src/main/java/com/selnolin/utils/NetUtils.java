/*
 * Sends a parameter map to a URL and returns the response body decoded as UTF-8. Both verbs use
 * encode for the form-encoded parameters, open for the timeouts and read for draining and
 * disconnecting. Any failure propagates to the caller as an exception.
 */
package com.selnolin.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Plain HTTP calls to the shop's server. Both return the raw response body.
 */
public class NetUtils {

	/** GET with the params as a query string. */
	public static String sendByGet(String url, Map<String, Object> params) throws Exception {
		String query = encode(params);
		// An empty or null map gives an empty query, so no trailing "?" is added.
		HttpURLConnection conn = open(query.length() == 0 ? url : url + "?" + query);
		return read(conn);
	}

	/** POST with the params as a form body. */
	public static String sendByPost(String url, Map<String, Object> params) throws Exception {
		HttpURLConnection conn = open(url);
		// The method, the output flag and the header must be set before getOutputStream, because
		// that call connects.
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		out.write(encode(params).getBytes("UTF-8"));
		out.close();
		return read(conn);
	}

	/** Each value is stringified; null values are left out. */
	private static String encode(Map<String, Object> params) throws Exception {
		// Pairs follow the map's iteration order; {page=2, q="a b"} gives "page=2&q=a+b", because
		// URLEncoder turns a space into "+".
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, Object> e : params.entrySet()) {
				if (e.getValue() == null) continue;
				if (sb.length() > 0) sb.append('&');
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
			}
		}
		return sb.toString();
	}

	private static HttpURLConnection open(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Ten seconds to connect and thirty seconds between reads, so a dead server ends in an
		// exception instead of blocking the thread.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		return conn;
	}

	private static String read(HttpURLConnection conn) throws Exception {
		try {
			// For an error status HttpURLConnection throws here, so the caller gets an exception
			// rather than the error body.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) bos.write(buf, 0, n);
			in.close();
			return bos.toString("UTF-8");
		} finally {
			// Runs even when reading fails, so the connection is released either way.
			conn.disconnect();
		}
	}
}
