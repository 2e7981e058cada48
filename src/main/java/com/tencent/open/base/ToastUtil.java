/*
 * Shows toasts from any thread by posting them to a handler on the main looper, where Toast must
 * be made; one lazily created instance serves all callers.
 */
package com.tencent.open.base;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.tencent.open.adapter.CommonDataAdapter;

/**
 * Shows toasts from any thread.
 */
public class ToastUtil {

	private static ToastUtil sInstance;

	/**
	 * Bound to the main looper, so the toast is built on the UI thread even when showToast runs
	 * elsewhere.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public static synchronized ToastUtil getInstance() {
		if (sInstance == null) {
			sInstance = new ToastUtil();
		}
		return sInstance;
	}

	public void showToast(final String text, final int duration) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(CommonDataAdapter.getInstance().getContext(), text, duration).show();
			}
		});
	}
}
