package com.tencent.open.business.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.tencent.open.adapter.CommonDataAdapter;
import com.tencent.open.base.LogUtility;

import java.io.File;

/**
 * Downloaded APK files: what package they hold, and their installation through Android's package
 * installer.
 */
public class ApkUtil {

	/** The package of the APK file, or null when the file is no APK. */
	public static String getApkPackageName(String path) {
		PackageInfo info = CommonDataAdapter.getInstance().getContext().getPackageManager()
				.getPackageArchiveInfo(path, 0);
		// Also null when the file is missing or can't be parsed.
		return info == null ? null : info.packageName;
	}

	public static boolean installApk(Context context, String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW)
				.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive")
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
			// true means only that the installer was started, not that the app was installed.
			return true;
		} catch (Exception e) {
			LogUtility.e("ApkUtil", "installApk " + path, e);
			return false;
		}
	}
}
