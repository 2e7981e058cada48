/*
 * Turns the failure callbacks of the download listener into reports through
 * DownloadResultReporter, each with the app, a fixed failure code and a time; the other callbacks
 * send nothing. One shared instance is made lazily under the class lock.
 */
package com.tencent.open.download.api;

import com.tencent.open.business.report.DownloadResultReporter;
import com.tencent.open.download.common.DownloadInfo;

import java.util.List;

/**
 * Reports each download that failed, with the code of its failure: -1 download error, -3 network
 * error, -4 file error, -6 install error (DownloadManager reports the successes itself).
 */
public class DownloadStatListener implements DownloadListener {

	private static DownloadStatListener sInstance;

	/**
	 * Synchronized so that two threads calling at once still get the same single instance.
	 */
	public static synchronized DownloadStatListener getInstance() {
		if (sInstance == null) {
			sInstance = new DownloadStatListener();
		}
		return sInstance;
	}

	@Override
	public void onDownloadError(DownloadInfo info) {
		DownloadResultReporter.getInstance().report(info.appId, -1, info.createTime, "Download error");
	}

	@Override
	public void onNetworkError(DownloadInfo info) {
		DownloadResultReporter.getInstance().report(info.appId, -3, info.createTime, "Network error");
	}

	@Override
	public void onInitFileError(DownloadInfo info) {
		DownloadResultReporter.getInstance().report(info.appId, -4, info.createTime, "File error");
	}

	@Override
	public void onInstallError(String appId, String packageName) {
		// An install failure comes with no DownloadInfo, so the report takes the time of this call
		// in place of a download's creation time.
		DownloadResultReporter.getInstance().report(appId, -6, System.currentTimeMillis(), "Install error");
	}

	/**
	 * Successes and plain state changes send no report.
	 */
	@Override
	public void onDownloadComplete(DownloadInfo info) {
	}

	@Override
	public void onDownloadUpdate(List<DownloadInfo> infos) {
	}

	@Override
	public void onDownloadPause(DownloadInfo info) {
	}

	@Override
	public void onDownloadWait(DownloadInfo info) {
	}

	@Override
	public void onDownloadCancel(DownloadInfo info) {
	}

	@Override
	public void onDownloadUrlChanged(DownloadInfo info) {
	}

	@Override
	public void onInstallSuccess(String appId, String packageName) {
	}

	@Override
	public void onUninstallSuccess(String appId, String packageName) {
	}

	@Override
	public void onPackageReplaced(String appId, String packageName) {
	}
}
