package com.tencent.open.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that grows with its content up to a maximum height, and scrolls past it.
 */
public class MaxHeightScrollView extends ScrollView {

	/**
	 * Integer.MAX_VALUE until setMaxHeight is called, so the view is effectively unlimited by
	 * default.
	 */
	private int mMaxHeight = Integer.MAX_VALUE;

	public MaxHeightScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMaxHeight(int maxHeight) {
		mMaxHeight = maxHeight;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The parent's height limit is replaced, not combined: content is measured at most
		// mMaxHeight tall, and anything taller scrolls.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mMaxHeight, MeasureSpec.AT_MOST));
	}
}
