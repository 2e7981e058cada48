package com.tencent.open.base;

import android.util.Log;

import com.tencent.open.business.base.GlobalFlags;

/**
 * The plug-in's logger. The short names (v, d, i, e) and the long ones (verbose, debug, info, error)
 * write at the same levels, warn at its own; nothing below warn is written unless debugging is on.
 */
public class LogUtility {

	private static final String DEFAULT_TAG = "openplugin";

	/**
	 * Read at each call, so switching the flag takes effect on the next line logged.
	 */
	public static boolean isDebugOpen() {
		return GlobalFlags.FLAG_DEBUG;
	}

	public static void v(String tag, String msg) {
		if (isDebugOpen()) {
			Log.v(tag, msg);
		}
	}

	public static void d(String tag, String msg) {
		if (isDebugOpen()) {
			Log.d(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (isDebugOpen()) {
			Log.i(tag, msg);
		}
	}

	/**
	 * Writes under the tag "openplugin", and only when debugging is on.
	 */
	public static void i(String msg) {
		i(DEFAULT_TAG, msg);
	}

	/**
	 * Errors are written whether or not debugging is on.
	 */
	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, msg, tr);
	}

	public static void verbose(String tag, String msg) {
		v(tag, msg);
	}

	public static void debug(String tag, String msg) {
		d(tag, msg);
	}

	public static void info(String tag, String msg) {
		i(tag, msg);
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void error(String tag, String msg) {
		e(tag, msg);
	}

	public static void error(String tag, String msg, Throwable tr) {
		e(tag, msg, tr);
	}
}
