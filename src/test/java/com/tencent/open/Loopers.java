package com.tencent.open;

import android.os.Looper;

import java.util.concurrent.Callable;

import org.robolectric.Shadows;

/** Runs the main looper until a condition holds, for work that answers from other threads. */
public class Loopers {

	public static void idleUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
