package com.tencent.open.widget;

/**
 * Asked to load the next page of a list, and told when it has.
 */
public interface OnLoadMoreListener {

	/** @return false to refuse the load */
	boolean onLoadMore(QZonePullToRefreshListView view, QZonePullToRefreshListView.EventSource source);

	/**
	 * Told when the load that onLoadMore accepted has ended.
	 */
	void onLoadMoreComplete(QZonePullToRefreshListView view);
}
