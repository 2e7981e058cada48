package com.tencent.open.base.http;

import android.os.AsyncTask;
import android.os.Bundle;

import com.tencent.open.adapter.CommonDataAdapter;
import com.tencent.open.business.base.Constants;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Calls a CGI, given as a full URL or as a graph path of the open platform such as
 * "oauth2.0/m_sdkauthorize", and hands its JSON reply, or the exception it ended with, to the
 * callback on the main thread.
 */
public class HttpCgiAsyncTask extends HttpAsyncTask<Bundle, Void, HashMap<String, Object>> {

	public static interface Callback {
		public void onResult(JSONObject result);

		public void onException(Exception e);
	}

	private static final String GRAPH_BASE_URL = "https://" + Constants.KEY_HOST_OPEN_MOBILE + "/";
	private static final String KEY_RESULT = "ResultValue";
	private static final String KEY_EXCEPTION = "ResultException";

	private final Callback mCallback;

	public HttpCgiAsyncTask(String url, String method, Callback callback) {
		super(url.startsWith("http://") || url.startsWith("https://") ? url : GRAPH_BASE_URL + url, method);
		mCallback = callback;
	}

	/** Runs beside the other requests rather than after them. */
	public void aSyncTaskExecute(Bundle params) {
		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}

	public static void cancelAsyncTask(ArrayList<AsyncTask<Bundle, Void, HashMap<String, Object>>> tasks) {
		if (tasks == null) {
			return;
		}
		for (AsyncTask<Bundle, Void, HashMap<String, Object>> task : tasks) {
			// A cancelled task gets no onPostExecute, so its callback is never called. The list is
			// emptied afterwards.
			task.cancel(true);
		}
		tasks.clear();
	}

	@Override
	protected HashMap<String, Object> doInBackground(Bundle... params) {
		// Holds exactly one of the two keys: the parsed reply or the exception.
		HashMap<String, Object> result = new HashMap<String, Object>();
		try {
			String response = HttpBaseUtil.openUrl(CommonDataAdapter.getInstance().getContext(), mUri, mMethod,
					params.length > 0 ? params[0] : null);
			result.put(KEY_RESULT, HttpBaseUtil.parseJson(response));
		} catch (Exception e) {
			result.put(KEY_EXCEPTION, e);
		}
		return result;
	}

	@Override
	protected void onPostExecute(HashMap<String, Object> result) {
		// Without a callback the result is dropped.
		if (mCallback == null) {
			return;
		}
		if (result.containsKey(KEY_EXCEPTION)) {
			mCallback.onException((Exception) result.get(KEY_EXCEPTION));
		} else {
			mCallback.onResult((JSONObject) result.get(KEY_RESULT));
		}
	}
}
