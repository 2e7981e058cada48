package com.tencent.open.downloadnew;

import com.tencent.open.download.common.DownloadInfo;

import java.util.List;

/**
 * Told the downloads found for a query.
 */
public interface DownloadQueryListener {

	/**
	 * Only downloads that exist; empty when none do.
	 */
	void onResult(List<DownloadInfo> infos);

	void onException(int code, String msg);
}
