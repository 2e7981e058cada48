package com.tencent.open;

import android.os.Looper;

import com.tencent.open.base.http.HttpCgiAsyncTask;
import com.tencent.open.base.http.HttpWnsChannelService;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.Shadows;

/** Runs the main looper until a condition holds, for work that answers from other threads. */
public class Loopers {

	public static void idleUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Keeps the reply or exception that a request's callback receives. */
	public static class Answer implements HttpCgiAsyncTask.Callback, HttpWnsChannelService.Callback {
		public volatile Object value;

		@Override
		public void onResult(JSONObject result) {
			value = result;
		}

		@Override
		public void onException(Exception e) {
			value = e;
		}

		public Object await() throws Exception {
			idleUntil(() -> value != null);
			return value;
		}
	}
}
