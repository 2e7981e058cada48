package com.tencent.open.download.api;

import com.tencent.open.download.common.DownloadInfo;

import java.util.List;

/**
 * Told each event of the downloads that DownloadManager runs, and of the packages they install.
 */
public interface DownloadListener {

	void onDownloadComplete(DownloadInfo info);

	void onDownloadError(DownloadInfo info);

	/** The downloads in progress. */
	void onDownloadUpdate(List<DownloadInfo> infos);

	void onNetworkError(DownloadInfo info);

	void onDownloadPause(DownloadInfo info);

	void onDownloadWait(DownloadInfo info);

	void onDownloadCancel(DownloadInfo info);

	void onDownloadUrlChanged(DownloadInfo info);

	void onInitFileError(DownloadInfo info);

	/**
	 * From here on, events concern packages, given by appid and package name rather than by a
	 * download.
	 */
	void onInstallError(String appId, String packageName);

	void onInstallSuccess(String appId, String packageName);

	void onUninstallSuccess(String appId, String packageName);

	void onPackageReplaced(String appId, String packageName);
}
