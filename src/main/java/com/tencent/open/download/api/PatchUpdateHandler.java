package com.tencent.open.download.api;

import com.tencent.open.base.LogUtility;
import com.tencent.open.download.common.DownloadInfo;

/**
 * Takes a downloaded patch. The plug-in has no way to merge a patch into the installed package, so
 * it downloads the whole package instead.
 */
public class PatchUpdateHandler {

	private static PatchUpdateHandler sInstance;

	public static synchronized PatchUpdateHandler getInstance() {
		if (sInstance == null) {
			sInstance = new PatchUpdateHandler();
		}
		return sInstance;
	}

	public void onPatchDownloaded(DownloadInfo info) {
		LogUtility.info("PatchUpdateHandler", "patch of " + info.appId + " not merged; downloading the package");
		// Setting type 0 before startDownload turns this same DownloadInfo into a download of the
		// package; the caller's object is changed too.
		info.downloadType = 0;
		DownloadManager.getInstance().startDownload(info);
	}
}
