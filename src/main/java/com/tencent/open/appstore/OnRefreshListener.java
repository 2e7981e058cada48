package com.tencent.open.appstore;

/**
 * Told when an app store page starts loading (true) and when it has loaded (false).
 */
public interface OnRefreshListener {

	/**
	 * isFinish is true when loading starts and false once it has loaded.
	 */
	void isRefreshing(boolean isFinish);
}
