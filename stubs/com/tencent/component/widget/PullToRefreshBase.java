// Replacement for the host's widget library: a view that holds a refreshable view under a header;
// pulled down past the header's height and let go, it refreshes and tells its listener.
package com.tencent.component.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		PULL_DOWN_TO_REFRESH, PULL_UP_TO_REFRESH, BOTH
	}

	public enum TextType {
		MAIN, SUB
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T mRefreshableView;
	private final LinearLayout mHeader;
	private final ImageView mHeaderImage;
	private final TextView mHeaderLabel;
	private final TextView mHeaderSubLabel;
	private Drawable mPullDrawable;
	private Drawable mReleaseDrawable;
	private Drawable mLoadingDrawable;
	private String mPullLabel = "";
	private String mReleaseLabel = "";
	private String mRefreshingLabel = "";
	private OnRefreshListener<T> mListener;
	private boolean mRefreshing;
	private float mDownY = -1;
	private boolean mPulling;

	public PullToRefreshBase(Context context) {
		this(context, (AttributeSet) null);
	}

	public PullToRefreshBase(Context context, Mode mode) {
		this(context, (AttributeSet) null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mHeader = new LinearLayout(context);
		mHeader.setVisibility(GONE);
		mHeaderImage = new ImageView(context);
		mHeader.addView(mHeaderImage);
		LinearLayout labels = new LinearLayout(context);
		labels.setOrientation(VERTICAL);
		mHeaderLabel = new TextView(context);
		mHeaderSubLabel = new TextView(context);
		labels.addView(mHeaderLabel);
		labels.addView(mHeaderSubLabel);
		mHeader.addView(labels);
		addView(mHeader, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Whether the refreshable view shows its start, where a pull down begins. */
	protected abstract boolean isReadyForPull();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mListener = listener;
	}

	public void setPullAnimationEnabled(boolean enabled) {
	}

	public void setShowIndicator(boolean show) {
	}

	public void setPullDividerVisible(boolean visible) {
	}

	public void setPullDrawable(Drawable drawable, Mode mode) {
		if (mode != Mode.PULL_UP_TO_REFRESH) {
			mPullDrawable = drawable;
		}
	}

	public void setReleaseDrawable(Drawable drawable, Mode mode) {
		if (mode != Mode.PULL_UP_TO_REFRESH) {
			mReleaseDrawable = drawable;
		}
	}

	public void setLoadingDrawable(Drawable drawable, Mode mode) {
		mLoadingDrawable = drawable;
	}

	public void setTextSize(float size, TextType type) {
		(type == TextType.MAIN ? mHeaderLabel : mHeaderSubLabel).setTextSize(size);
	}

	public void setTextColor(ColorStateList color, TextType type) {
		(type == TextType.MAIN ? mHeaderLabel : mHeaderSubLabel).setTextColor(color);
	}

	public void setPullLabel(String label, Mode mode) {
		mPullLabel = label;
	}

	public void setReleaseLabel(String label, Mode mode) {
		mReleaseLabel = label;
	}

	public void setRefreshingLabel(String label, Mode mode) {
		mRefreshingLabel = label;
	}

	public void setLastUpdatedLabel(String label) {
		mHeaderSubLabel.setText(label);
	}

	/** The view shown in place of an empty refreshable view; null shows none. */
	public void setEmptyView(View emptyView) {
	}

	public boolean isRefreshing() {
		return mRefreshing;
	}

	/** Refreshes as a pull would: the header shows it, and the listener is told. */
	public void setRefreshing() {
		if (mRefreshing) {
			return;
		}
		mRefreshing = true;
		showHeader(mLoadingDrawable, mRefreshingLabel);
		onRefreshing();
		if (mListener != null) {
			mListener.onRefresh(this);
		}
	}

	public void setRefreshComplete(boolean success) {
		if (mRefreshing) {
			mRefreshing = false;
			mHeader.setVisibility(GONE);
			onRefreshComplete(success);
		}
	}

	protected void onRefreshing() {
	}

	protected void onRefreshComplete(boolean success) {
	}

	protected void onPullStart() {
	}

	private void showHeader(Drawable image, String label) {
		mHeaderImage.setImageDrawable(image);
		mHeaderLabel.setText(label);
		mHeader.setVisibility(VISIBLE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = isReadyForPull() && !mRefreshing ? event.getY() : -1;
			mPulling = false;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE && mDownY >= 0 && event.getY() - mDownY > 0) {
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mDownY < 0) {
			return false;
		}
		float pulled = event.getY() - mDownY;
		boolean farEnough = pulled > getResources().getDisplayMetrics().density * 64;
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			if (!mPulling) {
				mPulling = true;
				onPullStart();
			}
			showHeader(farEnough ? mReleaseDrawable : mPullDrawable, farEnough ? mReleaseLabel : mPullLabel);
		} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			mDownY = -1;
			if (farEnough && event.getAction() == MotionEvent.ACTION_UP) {
				setRefreshing();
			} else {
				mHeader.setVisibility(GONE);
			}
		}
		return true;
	}
}
