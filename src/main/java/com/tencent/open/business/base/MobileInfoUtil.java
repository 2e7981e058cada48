package com.tencent.open.business.base;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Facts about the device that requests report.
 */
public class MobileInfoUtil {

	/** The screen's resolution, as "WIDTH*HEIGHT" in pixels. */
	public static String getDisplay(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Gives e.g. "1080*1920". Width comes first, as the screen is turned now.
		return metrics.widthPixels + "*" + metrics.heightPixels;
	}
}
