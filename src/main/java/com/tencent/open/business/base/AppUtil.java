/*
 * Tells whether a package is installed: the package manager either returns its info or throws
 * NameNotFoundException, which means no.
 */
package com.tencent.open.business.base;

import android.content.pm.PackageManager;

import com.tencent.open.adapter.CommonDataAdapter;

/**
 * Apps installed on the device.
 */
public class AppUtil {

	public static boolean appIsExists(String packageName) {
		try {
			CommonDataAdapter.getInstance().getContext().getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
