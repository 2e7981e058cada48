package com.tencent.open.appfeed;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * A named background thread that runs the tasks posted to it in order.
 */
public class CommonTaskThread {

	private final Handler mHandler;

	public CommonTaskThread(String name) {
		HandlerThread thread = new HandlerThread(name);
		// The thread must be started first; getLooper waits until the thread has made its looper.
		thread.start();
		mHandler = new Handler(thread.getLooper());
	}

	public void post(Runnable task) {
		mHandler.post(task);
	}
}
