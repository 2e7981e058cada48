/*
 * Downloads an image with HTTP GET and hands the decoded Bitmap, tagged with the caller's
 * identifier, to a callback on the main thread. doInBackground fetches mUri with a new
 * DefaultHttpClient and decodes the response body. onPostExecute then posts the result through a
 * Handler bound to the main Looper, so onTaskCompleted runs on that thread.
 */
package com.tencent.open.base.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.tencent.open.base.LogUtility;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpImageDownloadAsyncTask extends HttpAsyncTask<Void, Void, Bitmap> {
	
	public static interface TaskCompleteCallback {
		public void onTaskCompleted(String identifier, Bitmap bitmap);
	}
	
	/**
	 * Passed back unchanged with the bitmap in onTaskCompleted.
	 */
	private String mIdentifier = null;
	
	private TaskCompleteCallback mCallback = null;
	
	private Handler handler = new Handler(Looper.getMainLooper());
	
	public HttpImageDownloadAsyncTask(String identifier, String url, String method, TaskCompleteCallback callback) {	
		super(url, method);
		mIdentifier = identifier;
		mCallback = callback;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		// Stays null on any failure, a missing entity or an undecodable body, and that null is
		// what reaches the callback.
		Bitmap bmp = null;
		HttpClient httpClient = new DefaultHttpClient();
		InputStream response = null;
		try {
			HttpGet get = new HttpGet(mUri);
			HttpEntity httpEntity = httpClient.execute(get).getEntity();
			if (httpEntity != null) {
				response = httpEntity.getContent();	
				bmp = BitmapFactory.decodeStream(response);
			}
		} catch (Exception e) {
			LogUtility.e("HttpImageDownloadAsyncTask", "doInBackground>>> ", e);
		} finally {
			if (response != null) {
				try {
					response.close();
				} catch (IOException e) {						
				}
			}
		}
		return bmp;
	}
	
	@Override
	protected void onPostExecute(final Bitmap result) {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				// A null callback drops the result without any log.
				if (mCallback != null) {
					mCallback.onTaskCompleted(mIdentifier, result);
				}
			}
		});
	}
}
