package com.tencent.open.base;

import android.app.Activity;

/**
 * The screen's size.
 */
public class ScreenUtils {

	/** The width of the screen in pixels. */
	public static int getScreenWidth(Activity activity) {
		// Follows the current orientation, so it changes when the screen turns.
		return activity.getResources().getDisplayMetrics().widthPixels;
	}
}
