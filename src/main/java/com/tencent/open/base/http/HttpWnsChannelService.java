/*
 * Sends an HTTP request through the wns channel by packing it into raw HTTP/1.1 text, then parses
 * the raw response bytes back into JSON for a Callback. The constructor strips control entries
 * from the Bundle and builds the request text, which also sets mCmd. request() then hands the
 * bytes to HttpWnsNetworkRequest, which calls onSuccess or onFailed here. onSuccess splits header
 * from body, checks the status, inflates gzip and extracts a ret code. It reports the command,
 * start time, sizes and code to ReportManager before invoking the Callback.
 */
package com.tencent.open.base.http;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.qzonex.app.QzoneApi;
import com.tencent.open.adapter.CommonDataAdapter;
import com.tencent.open.base.LogUtility;
import com.tencent.open.business.base.Constants;
import com.tencent.open.business.cgireport.ReportManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过wns通道来进行http请求的服务类
 *
 */
public class HttpWnsChannelService implements HttpWnsNetworkRequest.WnsChannelCallback{

	/**
	 * 返回结果监听
	 *
	 */
	public static interface Callback {
		
		public void onResult(JSONObject result);
		
		public void onException(Exception e);
		
	}
	
	private static final String LOG_TAG = "com.tencent.open.base.http.HttpWnsChannelService";
	
	private static final String BLANKSPACE = " ";
	
	private static final String ENDLINE = "\r\n";
	
	private Callback mCallback;
	
	private String mHttpRequest;
	
	/**
	 * Command name taken from the last URL path segment. It is set as a side effect of
	 * packHttpRequest and stays null if the URL is malformed, which makes request() refuse to
	 * send.
	 */
	private String mCmd;
	
	/**
	 * Set when request() sends, and passed to the reports as the start of the timing.
	 */
	private long mStarttime = 0;
	
	/**
	 * Read from the Bundle's from_h5 flag. When true, onSuccess stores the response text under one
	 * key instead of parsing it as a JSON object, and finds ret with a regex.
	 */
	private boolean fromH5 = false;
	
	public HttpWnsChannelService(String url, String method, Bundle params, Callback callback) {
		// The flag and the cache entry are removed from the caller's own Bundle, so they are not
		// encoded into the query or body built next.
		fromH5 = params.getBoolean("from_h5", false);
		params.remove("from_h5");
		params.remove(Constants.PARAM_NEED_CACHE);
		mHttpRequest = packHttpRequest(url, method, params);
		mCallback = callback;
	}
	
	/**
	 * 发起wns通道请求
	 */
	public void request() {
		// A null here means the URL was malformed or no callback was given; nothing is sent and
		// the callback is never called.
		if (mHttpRequest != null && mCallback != null && mCmd != null) {
			mStarttime = SystemClock.elapsedRealtime();
			//发起http请求
			byte[] httpRequestData = mHttpRequest.getBytes();
			long uin = CommonDataAdapter.getInstance().getUin();
			HttpWnsNetworkRequest wnsNetworkRequest = new HttpWnsNetworkRequest(mCmd, uin, httpRequestData, this);
			QzoneApi.RequestArgs requestArgs = wnsNetworkRequest.getRequestArgs();
			QzoneApi.sendRequest(requestArgs, wnsNetworkRequest);
		} else {
			LogUtility.e(LOG_TAG, "request(), mHttpRequest or mCallback or mCmd is null");
		}
	}
	
	/**
	 * 通过wns通道发起http请求时封装成相应格式的请求
	 * @param url
	 * @param method
	 * @param params
	 * 
	 * @return
	 */
	private String packHttpRequest(String url, String method, Bundle params) {
		URL urlObj = null;
		try {
			urlObj = new URL(url);
		} catch (MalformedURLException e) {
			LogUtility.e(LOG_TAG, "packHttpRequest  URL transmit erroe", e);
			return null;
		}
		String param = HttpBaseUtil.encodeUrl(params);
		String host = urlObj.getHost();
		String path = urlObj.getPath();
		String[] arr = path.split("/");
		// For a path of /cgi-bin/get_info.cgi the split gives "", cgi-bin and get_info.cgi, so
		// mCmd becomes get_info.
		mCmd = arr[arr.length - 1];
		mCmd = mCmd.replace(".cgi", "");
		LogUtility.i(LOG_TAG, "packHttpRequest, mCmd=" + mCmd + "\nquery=" + param + "\nhost=" + host + "\npath=" + path);
		
		StringBuilder sb = new StringBuilder();
		// Any method other than exactly GET, including lower-case get, is packed as a POST.
		if (method.equals("GET")) {	
			//组装Request Line部分,包含 GET urlfile  HTTP/1.1
			sb.append("GET");
			sb.append(BLANKSPACE);
			String urlFile;
			if (TextUtils.isEmpty(param)) {
				urlFile = urlObj.getFile();
			} else {
				urlFile = urlObj.getFile();
				LogUtility.v(LOG_TAG, "urlFile=" + urlFile + " query=" + param);
				// Appends with & when the URL already has a query: /a.cgi?x=1 with y=2 becomes
				// /a.cgi?x=1&y=2.
				if (urlFile.contains("?")) {
					urlFile += "&" + param;	
				} else {
					urlFile += "?" + param;
				}
			}
			sb.append(urlFile);
			sb.append(BLANKSPACE);
			sb.append("HTTP/1.1");
			sb.append(ENDLINE);
			
			//组装http header accept-encoding部分
			sb.append("Accept-Encoding:");
			sb.append(BLANKSPACE);
			sb.append("gzip");
			sb.append(ENDLINE);
			
			//组装http header host部分
			sb.append("Host:");
			sb.append(BLANKSPACE);
			sb.append(host);
			sb.append(ENDLINE);

			//组装http header connection部分
			sb.append("Connection:");
			sb.append(BLANKSPACE);
			sb.append("Keep-Alive");
			sb.append(ENDLINE);
			
			//组装http header user agent部分
			String userAgent = "AndroidSDK_"
					+ android.os.Build.VERSION.SDK
					+ "_" + android.os.Build.DEVICE + "_"
					+ android.os.Build.VERSION.RELEASE;
			sb.append("User-Agent:");
			sb.append(BLANKSPACE);
			sb.append(userAgent);
			sb.append(ENDLINE);
			
			//add end line
			sb.append(ENDLINE);
		} else {
			//组装Request Line部分
			sb.append("POST");
			sb.append(BLANKSPACE);
			// The POST request line carries only the path, so any query already in the URL is not
			// sent; the parameters travel in the body.
			sb.append(path);
			sb.append(BLANKSPACE);
			sb.append("HTTP/1.1");
			sb.append(ENDLINE);
			
			//组装http header accept-encoding部分
			sb.append("Accept-Encoding:");
			sb.append(BLANKSPACE);
			sb.append("gzip");
			sb.append(ENDLINE);
			
			//组装http header content-type部分
			sb.append("Content-Type:");
			sb.append(BLANKSPACE);
			sb.append("application/x-www-form-urlencoded");
			sb.append(ENDLINE);
			
			//组装http header content-length部分
			byte[] encodedData = param.getBytes();
			// Counted in bytes rather than characters, so the length matches the body as sent:
			// a=1&b=2 gives 7.
			int len = encodedData.length;
			sb.append("Content-Length:");
			sb.append(BLANKSPACE);
			sb.append("" + len);
			sb.append(ENDLINE);
			
			//组装http header host部分
			sb.append("Host:");
			sb.append(BLANKSPACE);
			sb.append(host);
			sb.append(ENDLINE);
			
			//组装http header connection部分
			sb.append("Connection:");
			sb.append(BLANKSPACE);
			sb.append("Keep-Alive");
			sb.append(ENDLINE);
			
			//组装http header user agent部分
			String userAgent = "AndroidSDK_"
					+ android.os.Build.VERSION.SDK
					+ "_" + android.os.Build.DEVICE + "_"
					+ android.os.Build.VERSION.RELEASE;
			sb.append("User-Agent:");
			sb.append(BLANKSPACE);
			sb.append(userAgent);
			sb.append(ENDLINE);
			
			//HTTP header和HTTP body之间隔一空行
			sb.append(ENDLINE);
			
			//组装HTTP body
			sb.append(param);
		}
		
		LogUtility.i(LOG_TAG, "packHttpRequest success");
		return sb.toString();
	}
	
	/**
	 * 通过wns通道发起http请求，得到的响应包需要按协议进行解析
	 * @throws Exception 
	 */
	private String unpackHttpResponse(byte[] bytes) throws Exception {
		byte[] header = null;
		byte[] body = null;
		// Splits at the first CRLF CRLF, the header/body separator; the body may hold more.
		// Example: 100 bytes with the separator at index 20 give a 20-byte header and a 76-byte
		// body.
		for(int i = 0; i <= bytes.length-4; i++) {
			if(bytes[i] == 0x0D && bytes[i+1] == 0x0A && bytes[i+2] == 0x0D && bytes[i+3] == 0x0A) {
				header = new byte[i];
				body = new byte[bytes.length-4-i];
				for(int j=0; j<header.length; j++) {
					header[j] = bytes[j];
				}
				for(int j=0; j<body.length; j++) {
					body[j] = bytes[j+i+4];
				}
				break;
			}
		}
		
		//如果解析失败
		if(header == null || body == null) {
			LogUtility.e(LOG_TAG, "unpackHttpResponse error: parse 0x0D0A0D0A failed");
			ReportManager.getInstance().report(mCmd, mStarttime, mHttpRequest.getBytes().length, bytes.length, -2, 
					CommonDataAdapter.getInstance().getUin(), null, null);
			return null;
		}
		String headerStr = new String(header);
		String[] headerStrings = headerStr.split(ENDLINE);
		// The status is the second space-separated token of the first line, so HTTP/1.1 200 OK
		// gives 200; a first line without a numeric second token throws here, and onSuccess
		// catches it.
		int httpRes = Integer.parseInt((headerStrings[0].split(" "))[1]);
		if (httpRes != HttpURLConnection.HTTP_OK) {
			LogUtility.i(LOG_TAG, "unpackHttpResponse HttpStatusException");
			ReportManager.getInstance().report(mCmd, mStarttime, mHttpRequest.getBytes().length, bytes.length, httpRes, 
					CommonDataAdapter.getInstance().getUin(), null, null);
			// This case is reported twice: once here with the status code and again with -4 by the
			// catch in onSuccess.
			throw new HttpBaseUtil.HttpStatusException("http status code error:" + httpRes);
		}
		
		//判断响应是否经过gzip压缩
		boolean isCompressed = false;
		for(String str:headerStrings) {
			// The match is a literal, case-sensitive substring, so only a header written exactly
			// as Content-Encoding: gzip triggers inflation.
			if(str.contains("Content-Encoding: gzip")) {
				isCompressed = true;
			}
		}
		
		String response = null;
		if (isCompressed) {
            ByteArrayInputStream bais = new ByteArrayInputStream(body);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            GZIPInputStream gzipinput = new GZIPInputStream(bais);
            // Inflates in 8 KB chunks until read returns -1 at the end of the stream.
            byte[] buf = new byte[8192];
            int num;
            while ((num = gzipinput.read(buf)) != -1) {
                baos.write(buf, 0, num);
            }
            response = new String(baos.toByteArray());
            gzipinput.close();
            baos.close();
            bais.close();
		} else {
			response = new String(body);
		}
		
		LogUtility.i(LOG_TAG, "unpackHttpResponse finish");
		return response;
	}

	/**
	 * wns通道传输成功
	 */
	public void onSuccess(byte[] data) {
		
		try {
			String result = unpackHttpResponse(data);
			
			JSONObject json = null;
			// H5 callers get the response text, after HttpBaseUtil.parseJsonString, stored under
			// the single key content.
			if (fromH5) {
				json = new JSONObject();
				result = HttpBaseUtil.parseJsonString(result);
				json.put("content", result);
			} else {
				json = HttpBaseUtil.parseJson(result);
			}
			
			// -55 marks a response in which no ret or resultCode was found.
			int ret = -55;
			if (fromH5) {
				// Scans the raw text for the first ret or resultCode with a digit value, e.g.
				// "resultCode": 0 gives 0; a negative value does not match \d+ and leaves -55.
				Pattern p = Pattern.compile("\"(?:ret|resultCode)\"\\s*\\:\\s*(\\d+)");
				Matcher m = p.matcher(result);
				if (m.find()) {
					ret = Integer.parseInt(m.group(1));
				}
			} else {
				try {
					// ret takes precedence; resultCode is read only when ret is missing or not an
					// int.
					ret = json.getInt("ret");
				} catch (JSONException e) {
					try {
						ret = json.getInt("resultCode");
					} catch (JSONException e1) {
						ret = -55;
					}
				}
			}
			
			// The report runs before the callback, so an exception thrown by onResult lands in the
			// catch below, producing a second report with -4 and a call to onException.
			ReportManager.getInstance().report(mCmd, mStarttime, mHttpRequest.getBytes().length, data.length, ret, 
					CommonDataAdapter.getInstance().getUin(), null, null);
			
			if (LogUtility.isDebugOpen()) {
				LogUtility.i(LOG_TAG, "httoResponse result = " + ret + " result=" + json.toString() + "h5from = " + fromH5);	
			}
			
			mCallback.onResult(json);
		} catch (Exception e) {
			LogUtility.e(LOG_TAG, "unpackHttpResponse error", e);
			//解析失败
			ReportManager.getInstance().report(mCmd, mStarttime, mHttpRequest.getBytes().length, data.length, -4, 
					CommonDataAdapter.getInstance().getUin(), null, null);
			mCallback.onException(e);
		}
	}

	/**
	 * wns通道传输失败
	 */
	public void onFailed(int resultCode, String error) {
		LogUtility.e(LOG_TAG, "wnsTransferAgent transer onFailed ret = " + resultCode + " ,error = " + error);
		// The callback fires before the report, and both sizes are reported as 0.
		mCallback.onException(new Exception(error));
		ReportManager.getInstance().report(mCmd, mStarttime, 0, 0, resultCode, 
				CommonDataAdapter.getInstance().getUin(), null, null);
	}
	
}
