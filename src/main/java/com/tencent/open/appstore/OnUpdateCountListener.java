package com.tencent.open.appstore;

/**
 * Told the count an app store page shows, such as the updates on the my-apps page.
 */
public interface OnUpdateCountListener {

	/**
	 * The page decides what the count means.
	 */
	void onChanged(long count);
}
