/*
 * A Gallery whose fling moves by exactly one item: each fling is turned into a single left or
 * right D-pad key press instead of inertial scrolling. It asks its parent not to intercept any
 * touch it receives, and keeps an autoScrollEnabled flag that is cleared while a finger is down
 * and set again when it lifts, for code that advances the gallery automatically.
 */
package com.tencent.open.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class NoFlingGalley extends Gallery {
	
	public NoFlingGalley(Context context) {
        super(context);
    }

	public NoFlingGalley(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	//判断是向左飞，还是向右飞
	private boolean isForwardFling(MotionEvent e1, MotionEvent e2) {

        boolean isForward;

        // A finger moving right is a forward fling; a missing event is also treated as forward.
        if (e2 == null || e1 == null || e2.getX() > e1.getX())
            isForward = true;
        else
            isForward = false;

        return isForward;

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        // 用方向键代替惯性滑动，每次只切换一张
		int kCode = 0;
		if (isForwardFling(e1, e2)) {
			// Forward (finger moving right) maps to DPAD_LEFT and the other way to DPAD_RIGHT, so
			// the content follows the finger.
			kCode = KeyEvent.KEYCODE_DPAD_LEFT;
		} else {
			kCode = KeyEvent.KEYCODE_DPAD_RIGHT;
		}

		// Returning true consumes the fling so Gallery's own inertial scroll never runs.
		onKeyDown(kCode, null);
        return true;
    }
    
    public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			autoScrollEnabled = false;
			break;
		case MotionEvent.ACTION_UP:
			autoScrollEnabled = true;
			break;
		}
		return super.onTouchEvent(event);
	}

    public boolean dispatchTouchEvent(MotionEvent ev) {
		// Called for every event, so a scrolling parent cannot take over a horizontal swipe
		// partway through.
		this.getParent().requestDisallowInterceptTouchEvent(true);
		return super.dispatchTouchEvent(ev);
	}
    
    private boolean autoScrollEnabled = true;

	public boolean isAutoScrollEnabled() {
		return autoScrollEnabled;
	}

	public void setAutoScrollEnabled(boolean autoScrollEnabled) {
		this.autoScrollEnabled = autoScrollEnabled;
	}
}
