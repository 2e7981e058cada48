/*
 * Builds and sends the CGI channel's HTTP requests and reads their replies. encodeUrl turns a
 * Bundle into a form-encoded query, which openUrl puts in the URL for GET and in the body for any
 * other method, sent as POST. openUrl checks the network first, turns failures into its own
 * exceptions, unzips gzip replies and returns the body as UTF-8 text. parseJson then cuts the JSON
 * object out of that text and parses it.
 */
package com.tencent.open.base.http;

import android.content.Context;
import android.os.Bundle;

import com.tencent.open.base.APNUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.zip.GZIPInputStream;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP helpers of the CGI channel: parameter encoding, the request itself and reading its JSON.
 */
public class HttpBaseUtil {

	/**
	 * Both are in milliseconds: fifteen seconds to connect, thirty to wait on a read.
	 */
	private static final int CONNECT_TIMEOUT = 15 * 1000;
	private static final int READ_TIMEOUT = 30 * 1000;

	/** No network is available. */
	public static class NetworkUnavailableException extends Exception {
		public NetworkUnavailableException(String msg) {
			super(msg);
		}
	}

	/** The server answered with an HTTP status other than 200. */
	public static class HttpStatusException extends Exception {
		public HttpStatusException(String msg) {
			super(msg);
		}
	}

	/** The parameters as a form-encoded query, "a=1&b=2". */
	public static String encodeUrl(Bundle params) {
		if (params == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		try {
			for (String key : params.keySet()) {
				Object value = params.get(key);
				// A null value drops its key as well; any other value goes through String.valueOf,
				// so {a: 1, b: "x y"} gives "a=1&b=x+y".
				if (value == null) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(key, "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// Java guarantees UTF-8, so this is not expected; it is rethrown unchecked to keep the
			// signature free of it.
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	/** The URL with the parameters added to its query. */
	public static String encodeUrl(String url, Bundle params) {
		String query = encodeUrl(params);
		if (query.length() == 0) {
			return url;
		}
		// Joins with & when the URL already has a query: "a.cgi?x=1" plus "y=2" gives
		// "a.cgi?x=1&y=2"; an empty query leaves the URL as it is.
		return url + (url.contains("?") ? "&" : "?") + query;
	}

	/** The JSON object within a reply, which may wrap it, as in "callback({...})". */
	public static String parseJsonString(String response) {
		if (response == null) {
			return null;
		}
		int start = response.indexOf('{');
		int end = response.lastIndexOf('}');
		// From the first '{' to the last '}': "cb({"a":1});" gives "{"a":1}". Without such a pair
		// the trimmed reply is returned, and JSONObject then rejects it.
		return start >= 0 && end > start ? response.substring(start, end + 1) : response.trim();
	}

	public static JSONObject parseJson(String response) throws JSONException {
		if (response == null) {
			throw new JSONException("empty response");
		}
		return new JSONObject(parseJsonString(response));
	}

	/**
	 * Sends the request (GET parameters in the query, others as a form-encoded body) and returns the
	 * reply's text.
	 */
	public static String openUrl(Context context, String url, String method, Bundle params)
			throws IOException, NetworkUnavailableException, HttpStatusException {
		// With a null context the network check is skipped and the request is tried anyway.
		if (context != null && !APNUtil.isNetworkAvailable(context)) {
			throw new NetworkUnavailableException("network unavailable");
		}
		boolean get = "GET".equals(method);
		HttpURLConnection conn = (HttpURLConnection) new URL(get ? encodeUrl(url, params) : url).openConnection();
		try {
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestProperty("Accept-Encoding", "gzip");
			if (!get) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			}
			try {
				conn.connect();
			} catch (SocketTimeoutException e) {
				// ConnectTimeoutException is an IOException, so a connect timeout stays within the
				// declared exceptions while callers can tell it from a read timeout.
				throw new ConnectTimeoutException(e.getMessage());
			}
			if (!get) {
				OutputStream out = conn.getOutputStream();
				// The body is written after connect and is the same encoded query a GET would
				// carry in its URL.
				out.write(encodeUrl(params).getBytes("UTF-8"));
				out.close();
			}
			int status = conn.getResponseCode();
			// Any status but 200, other 2xx codes included, fails here before the body is read.
			if (status != HttpURLConnection.HTTP_OK) {
				throw new HttpStatusException("http status code error:" + status);
			}
			InputStream in = conn.getInputStream();
			// The reply is unzipped only when the server says it used gzip, which the
			// Accept-Encoding header invited.
			if ("gzip".equalsIgnoreCase(conn.getContentEncoding())) {
				in = new GZIPInputStream(in);
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1;) {
				body.write(buf, 0, n);
			}
			in.close();
			// Bytes are decoded only once the whole body is in, so a multi-byte character split
			// between two reads stays whole.
			return body.toString("UTF-8");
		} finally {
			// Runs on success and on every exception alike.
			conn.disconnect();
		}
	}
}
