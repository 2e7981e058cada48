// Replacement for the download engine's outside code: its global settings.
package com.tencent.download;

import android.content.Context;

import java.io.File;

public class DownloadSetting {

	static volatile int sMaxTask = 1;
	static volatile boolean sWifiOnly;
	static volatile File sRootPath;
	static volatile int sRetryCount;

	public void setDownloadMaxTask(int maxTask) {
		sMaxTask = maxTask;
	}

	public static void setDownloadWifiOnly(boolean wifiOnly) {
		sWifiOnly = wifiOnly;
	}

	/** Files go to the app's external files folder, under the given path. */
	public static void setDownloadRootPath(Context context, String path) {
		sRootPath = new File(context.getExternalFilesDir(null), path);
	}

	/** How many times a broken download is tried again. */
	public static void setDownloadRetryCount(int retryCount) {
		sRetryCount = retryCount;
	}
}
