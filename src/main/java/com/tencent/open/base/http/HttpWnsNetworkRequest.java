/*
 * Wraps one packed request into QzoneApi.RequestArgs with fixed settings and relays QzoneApi's
 * transfer result to a WnsChannelCallback. HttpWnsChannelService builds it and passes
 * getRequestArgs() together with this object to QzoneApi.sendRequest. It then gets onSuccess or
 * onFailed back through this object.
 */
package com.tencent.open.base.http;

import com.qzonex.app.QzoneApi;
import com.tencent.open.base.LogUtility;

/**
 * 通过wns通道传输网络请求
 * 
 */

public class HttpWnsNetworkRequest implements QzoneApi.TransferCallback{
	
	private static final int DEFAULT_TIME_OUT = 30 * 1000;
	
	private static final boolean DEFAULT_COMPRESS = true;
	
	private static final boolean DEFAULT_BTLV = false;
	
	private static final int DEFAULT_RETRY_FLAG = 1;
	
	/**
	 * Prepended to the command, so get_info is sent as open.get_info.
	 */
	private static final String DEFAULT_CMD_PREFIX = "open.";
	
	private static final int DEFAULT_RETRY_COUNT = 1;

	private WnsChannelCallback mCallback;

	private QzoneApi.RequestArgs mRequestArgs;
	
	private byte[] mRequestData;
	
	/**
	 * wns传输请求值请求结果监听
	 */
	public static interface WnsChannelCallback {
		
		public void onSuccess(byte[] data);
		
		public void onFailed(int ret, String error);
		
	}
	
	public HttpWnsNetworkRequest(String cmd, long uin, byte[] requestData, WnsChannelCallback callback) {
		// The current wall-clock time is captured at construction and handed to QzoneApi with the
		// fixed defaults.
		mRequestArgs = new QzoneApi.RequestArgs(uin, requestData, DEFAULT_CMD_PREFIX + cmd, DEFAULT_COMPRESS, 
				DEFAULT_RETRY_COUNT, DEFAULT_RETRY_FLAG, System.currentTimeMillis(), DEFAULT_TIME_OUT, DEFAULT_BTLV);
		mCallback = callback;
	}
	
	/**
	 * 请求参数的封装
	 * @return
	 */
	public QzoneApi.RequestArgs getRequestArgs() {
		return mRequestArgs;
	}

	/**
	 * 网络请求成功回调
	 * @param responseArgs
	 * @param resultCode
	 */
	public void onTransferSuccess(QzoneApi.ResponseArgs responseArgs, int resultCode) {
		String response = new String(responseArgs.data);
		LogUtility.i("wnstest", "transfer success, resultCode =" + resultCode);
		// Only the raw bytes are forwarded; the transfer resultCode is logged and not passed on.
		mCallback.onSuccess(responseArgs.data);
	}

	/**
	 * 网络请求失败回调
	 * @param resultCode
	 * @param error
	 */
	public void onTransferFailed(int resultCode, String error) {
		LogUtility.e("wnstest", "transfer failed, resultCode =" + resultCode);
		mCallback.onFailed(resultCode, error);
	}

}
