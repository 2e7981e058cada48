package com.tencent.open.appcommon;

import android.os.Bundle;

import com.tencent.open.adapter.CommonDataAdapter;
import com.tencent.open.base.http.HttpCgiAsyncTask;
import com.tencent.open.base.http.HttpWnsChannelService;

/**
 * Sends a CGI request over the host's transfer channel when an account is signed in on the host
 * and a callback for that channel is given, else over HTTP.
 */
public class ChannelSwitch {

	/**
	 * @param httpOnly true sends over HTTP whatever the account, as reports with no callback do
	 */
	public static void request(String url, String method, Bundle params, HttpCgiAsyncTask.Callback cgiCallback,
			HttpWnsChannelService.Callback wnsCallback, boolean httpOnly) {
		// The transfer channel is used only when httpOnly is false, a transfer callback is given
		// and an account is signed in (uin not 0); otherwise the request goes over HTTP.
		if (!httpOnly && wnsCallback != null && CommonDataAdapter.getInstance().getUin() != 0) {
			new HttpWnsChannelService(url, method, params, wnsCallback).request();
		} else {
			new HttpCgiAsyncTask(url, method, cgiCallback).execute(params);
		}
	}
}
