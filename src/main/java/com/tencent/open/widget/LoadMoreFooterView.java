/*
 * A centred text footer whose state decides both whether it shows and which of three texts it
 * shows; each setter stores its value and calls show, which works both out again from all fields.
 * canSetState holds the allowed moves, but setState takes any state, so callers check first. A
 * click asks the list view to load more as a manual request.
 */
package com.tencent.open.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.tencent.open.R;

/**
 * The foot of a list that loads more pages: hidden (0), hidden while the list refreshes (1),
 * loading (2), "load more" (3, which a click loads) or "no more" (4). Loading starts from 3 and ends
 * in 3 or 4; a refresh starts from 3 or 4.
 */
public class LoadMoreFooterView extends TextView {

	public static final int STATE_HIDDEN = 0;
	public static final int STATE_REFRESHING = 1;
	public static final int STATE_LOADING = 2;
	public static final int STATE_MORE = 3;
	public static final int STATE_NO_MORE = 4;

	private int mState = STATE_HIDDEN;
	private String mLoadText;
	private String mLoadingText;
	private String mNoMoreText;
	private boolean mMoreVisible = true;

	public LoadMoreFooterView(final QZonePullToRefreshListView listView, Context context) {
		super(context);
		mLoadText = context.getString(R.string.load_more);
		mLoadingText = context.getString(R.string.loading_more);
		mNoMoreText = context.getString(R.string.load_more_no_data);
		setGravity(Gravity.CENTER);
		// 12 density-independent pixels in screen pixels; at a density of 2 the padding is 24
		// pixels on each side.
		int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
		setPadding(padding, padding, padding, padding);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listView.setLoadMore(QZonePullToRefreshListView.EventSource.MANUAL);
			}
		});
		show();
	}

	public boolean canSetState(int state) {
		switch (state) {
		case STATE_LOADING:
			return mState == STATE_MORE;
		case STATE_REFRESHING:
			return mState == STATE_MORE || mState == STATE_NO_MORE;
		case STATE_MORE:
		case STATE_NO_MORE:
			return mState == STATE_REFRESHING || mState == STATE_LOADING;
		default:
			// Hidden, and any value not listed, may be set from any state.
			return true;
		}
	}

	public int getState() {
		return mState;
	}

	public void setState(int state) {
		mState = state;
		show();
	}

	/** Whether "load more" shows at all. */
	public void setMoreVisible(boolean visible) {
		mMoreVisible = visible;
		show();
	}

	public void setLoadText(String text) {
		mLoadText = text;
		show();
	}

	public void setLoadingText(String text) {
		mLoadingText = text;
		show();
	}

	public void setNoMoreText(String text) {
		mNoMoreText = text;
		show();
	}

	private void show() {
		// Visible only while loading, at no more, or at load more while setMoreVisible allows it;
		// a hidden state still gets the load text.
		boolean hidden = mState == STATE_HIDDEN || mState == STATE_REFRESHING || mState == STATE_MORE && !mMoreVisible;
		setVisibility(hidden ? GONE : VISIBLE);
		setText(mState == STATE_LOADING ? mLoadingText : mState == STATE_NO_MORE ? mNoMoreText : mLoadText);
	}
}
