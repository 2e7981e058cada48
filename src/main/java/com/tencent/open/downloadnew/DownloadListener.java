/*
 * Callbacks that report download progress and state changes for DownloadInfo records, plus
 * install, replace and uninstall events for apps identified by app id and package name.
 */
package com.tencent.open.downloadnew;

import com.tencent.open.download.common.DownloadInfo;

import java.util.List;

/**
 * 这个回调的所有失败都接到onDownloadError一个方法里面
 */
public interface DownloadListener {

	/**
	 * Takes a list, so progress for several downloads can arrive in one call.
	 */
	public void onDownloadUpdate(List<DownloadInfo> downloadInfos);

	public void onDownloadCancel(DownloadInfo downloadInfo);

	public void onDownloadPause(DownloadInfo downloadInfo);

	public void onDownloadWait(DownloadInfo downloadInfo);

	public void onDownloadError(DownloadInfo downloadInfo, int reason , String reasonString , int httpStatus);

	public void onDownloadFinish(DownloadInfo downloadInfo);

	/**
	 * Install-side callbacks take only an app id and package name, not a DownloadInfo.
	 */
	public void installSucceed(String appId, String packageName);
	
	public void packageReplaced(String appId, String packageName);

	public void uninstallSucceed(String appId, String packageName);

}
