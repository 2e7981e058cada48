package com.tencent.open.business.report;

import android.os.SystemClock;

import com.tencent.open.adapter.CommonDataAdapter;
import com.tencent.open.business.cgireport.ReportManager;

/**
 * Reports how each download ended (code -2 success, -5 URL changed, other failures), with how long
 * it ran since it was created.
 */
public class DownloadResultReporter {

	private static DownloadResultReporter sInstance;

	public static synchronized DownloadResultReporter getInstance() {
		if (sInstance == null) {
			sInstance = new DownloadResultReporter();
		}
		return sInstance;
	}

	public void report(String appId, int code, long createTime, String msg) {
		// createTime is wall-clock time; this moves it onto the elapsedRealtime clock. A download
		// made 5000 ms ago reports a cost of about 5000.
		long started = SystemClock.elapsedRealtime() - (System.currentTimeMillis() - createTime);
		ReportManager.getInstance().report("download", started, 0, 0, code, CommonDataAdapter.getInstance().getUin(),
				msg, appId);
	}
}
