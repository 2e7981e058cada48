package com.tencent.open.downloadnew;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tencent.open.download.api.DownloadManager;
import com.tencent.open.download.common.DownloadInfo;
import com.tencent.open.download.common.DownloadInfoDb;

/**
 * The app store's side of downloads: the callbacks of its detail page and of its copying, which the
 * page asking for a download sets, and the check, when a page comes back, of what got installed.
 */
public class MyAppApi {

	public interface StartYYBDetailCallback {
		void onStartYYBCall();
	}

	public interface CopyYYBCallback {
		void onCopyStart();

		void onCopyEnd();
	}

	public interface DialogDismissCallback {
		void onDismissCall();
	}

	/** Shows the dialog that asks before a download or an install. */
	public interface ShowDialogRequest {
		/**
		 * The right button carries out the action; the others may be null.
		 */
		MyAppDialog onRequestDialog(Context context, int dialogType, int showType, String appName,
				DialogInterface.OnClickListener rightListener, DialogInterface.OnClickListener leftListener,
				DialogInterface.OnCancelListener cancelListener, int dialogTipId, boolean isInstallTips,
				DialogDismissCallback callback);
	}

	private static MyAppApi sInstance;

	private StartYYBDetailCallback mStartYYBDetailCallback;
	private CopyYYBCallback mCopyYYBCallback;

	public static synchronized MyAppApi getInstance() {
		if (sInstance == null) {
			sInstance = new MyAppApi();
		}
		return sInstance;
	}

	/**
	 * Each call replaces the callback set before.
	 */
	public void setStartYYBDetailCallback(StartYYBDetailCallback callback) {
		mStartYYBDetailCallback = callback;
	}

	public void setYYBCopyCallback(CopyYYBCallback callback) {
		mCopyYYBCallback = callback;
	}

	/**
	 * Each finished download whose package is now installed at its version or later counts as
	 * installed: the listeners are told and the download is cleared.
	 */
	public void judgeInstallFlag(Context context) {
		PackageManager pm = context.getPackageManager();
		// Only the downloads of the account DownloadInfoDb now holds.
		for (DownloadInfo info : DownloadInfoDb.getInstance().loadAll().values()) {
			// Downloads with no file, or whose file cannot be read as a package, are skipped.
			PackageInfo apk = info.filePath == null ? null : pm.getPackageArchiveInfo(info.filePath, 0);
			if (apk == null) {
				continue;
			}
			try {
				// The installed version must reach the file's: with the file at 118, installed 118
				// or 120 counts and 117 does not. A package not installed throws and is looked at
				// again on the next check.
				if (pm.getPackageInfo(apk.packageName, 0).versionCode >= apk.versionCode) {
					// Listeners are told before the download is cleared.
					DownloadManager.getInstance().notifyListeners(DownloadManager.eventId.INSTALL_SUCCESS, info);
					DownloadManager.getInstance().onReceiveInstallIntent(info);
				}
			} catch (PackageManager.NameNotFoundException e) {
				// not installed yet
			}
		}
	}
}
