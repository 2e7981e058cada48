/*
 * Shows a row of dot views, one per page, with the current page's dot selected. updateIndicators
 * rebuilds the row and setHightlightIndicator only moves the selection. currentIndex is shared
 * between them: the highlighter records it, and a rebuild without an explicit index highlights it
 * again.
 */
package com.tencent.open.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.open.R;

public class PageIndicator extends LinearLayout {

	public PageIndicator(Context context) {
		super(context);
	}

	public PageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	private int currentIndex = 0;
	
	public void setIndicatorCount(int count) {
		updateIndicators(count, -1);
	}
	
	/**
	 * A count of 0 or less also resets currentIndex; a negative highlightIndex falls back to
	 * currentIndex, which a rebuild does not change.
	 */
	public void updateIndicators(int count, int highlightIndex) {
		if (count <= 0)
			count = currentIndex = 0;
		if (highlightIndex < 0)
			highlightIndex = currentIndex;
		removeAllViews();
		// With exactly one page the row is left empty, so a single page shows no dot.
		if (count == 1)
			return;
		for (int i = 0; i < count; ++i) {
			View v = getIndicatorView();
			v.setSelected(i == highlightIndex);
			addView(v);
		}
	}
	
	/**
	 * Read once when the view is built; sizes below are 9dp converted to pixels, e.g. 18 px at
	 * density 2.
	 */
	private float density = getContext().getResources().getDisplayMetrics().density;
	
	public View getIndicatorView() {
		View v = new View(getContext());
		v.setBackgroundResource(R.drawable.qz_selector_dot_gift);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (9 * density), (int) (9 * density));
		// Only dots after the first get a left margin, because the child count includes the dots
		// already added in this rebuild.
		if (getChildCount() >= 1)
			lp.leftMargin = (int) (9 * density);
		v.setLayoutParams(lp);
		return v;
	}
	
	public void setHightlightIndicator(int index) {
		int count = getChildCount();
		for (int i = 0; i < count; ++i) {
			getChildAt(i).setSelected(i == index);
		}
		currentIndex = index;
	}
	
	public int getCurrentIndex() {
		return currentIndex;
	}
}
