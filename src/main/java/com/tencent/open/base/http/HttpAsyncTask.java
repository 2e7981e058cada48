package com.tencent.open.base.http;

import android.os.AsyncTask;

import com.tencent.open.serversetting.ServerSetting;

/**
 * A request run in the background; the URL is taken in the server environment that is chosen.
 */
public abstract class HttpAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	protected String mUri;

	protected String mMethod;

	public HttpAsyncTask(String url, String method) {
		// The URL is mapped to the chosen environment once, when the task is made.
		mUri = ServerSetting.getInstance().getEnvUrl(url);
		mMethod = method;
	}
}
