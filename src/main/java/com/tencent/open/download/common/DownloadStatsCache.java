package com.tencent.open.download.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The statistics kept for each download while it runs, by its send time; a download that ends
 * leaves it.
 */
public class DownloadStatsCache {

	private static DownloadStatsCache sInstance;

	private final Map<String, Object> mStats = new ConcurrentHashMap<String, Object>();

	public static synchronized DownloadStatsCache getInstance() {
		if (sInstance == null) {
			sInstance = new DownloadStatsCache();
		}
		return sInstance;
	}

	/**
	 * A null send time is skipped: ConcurrentHashMap rejects null keys, and remove(null) would
	 * throw.
	 */
	public void remove(String sendTime) {
		if (sendTime != null) {
			mStats.remove(sendTime);
		}
	}
}
