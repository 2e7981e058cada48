package com.tencent.open.downloadnew;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.tencent.apkupdate.logic.data.ApkUpdateDetail;
import com.tencent.open.download.api.DownloadManager;
import com.tencent.open.download.common.DownloadInfo;
import com.tencent.open.serversetting.ServerSetting;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The download API of the pages that ask for downloads, on top of DownloadManager: it asks before a
 * download or install, starts, cancels and finds downloads, and hands DownloadManager's events on to
 * its own listeners, all failures as one.
 */
public class DownloadApi {

	/**
	 * Copy-on-write, so a listener may register or unregister during a dispatch; each loop goes
	 * over a snapshot.
	 */
	private static final List<DownloadListener> sListeners = new CopyOnWriteArrayList<DownloadListener>();

	/** DownloadManager's events, handed on. */
	private static final com.tencent.open.download.api.DownloadListener sBridge = new com.tencent.open.download.api.DownloadListener() {
		@Override
		public void onDownloadComplete(DownloadInfo info) {
			for (DownloadListener listener : sListeners) {
				listener.onDownloadFinish(info);
			}
		}

		@Override
		public void onDownloadError(DownloadInfo info) {
			error(info, DownloadManager.eventId.DOWNLOAD_ERROR);
		}

		@Override
		public void onNetworkError(DownloadInfo info) {
			error(info, DownloadManager.eventId.DOWNLOAD_NETWORK_ERROR);
		}

		@Override
		public void onDownloadUrlChanged(DownloadInfo info) {
			// To these listeners a changed URL is one more error.
			error(info, DownloadManager.eventId.DOWNLOAD_URL_CHANGED_ERROR);
		}

		@Override
		public void onInitFileError(DownloadInfo info) {
			error(info, DownloadManager.eventId.DOWNLOAD_INIT_FILE_ERROR);
		}

		@Override
		public void onInstallError(String appId, String packageName) {
			// Install errors bring only the app id and package, so a DownloadInfo is built from
			// these two alone.
			error(new DownloadInfo(appId, packageName), DownloadManager.eventId.INSTALL_ERROR);
		}

		@Override
		public void onDownloadUpdate(List<DownloadInfo> infos) {
			for (DownloadListener listener : sListeners) {
				listener.onDownloadUpdate(infos);
			}
		}

		@Override
		public void onDownloadPause(DownloadInfo info) {
			for (DownloadListener listener : sListeners) {
				listener.onDownloadPause(info);
			}
		}

		@Override
		public void onDownloadWait(DownloadInfo info) {
			for (DownloadListener listener : sListeners) {
				listener.onDownloadWait(info);
			}
		}

		@Override
		public void onDownloadCancel(DownloadInfo info) {
			for (DownloadListener listener : sListeners) {
				listener.onDownloadCancel(info);
			}
		}

		@Override
		public void onInstallSuccess(String appId, String packageName) {
			for (DownloadListener listener : sListeners) {
				listener.installSucceed(appId, packageName);
			}
		}

		@Override
		public void onUninstallSuccess(String appId, String packageName) {
			for (DownloadListener listener : sListeners) {
				listener.uninstallSucceed(appId, packageName);
			}
		}

		@Override
		public void onPackageReplaced(String appId, String packageName) {
			for (DownloadListener listener : sListeners) {
				listener.packageReplaced(appId, packageName);
			}
		}

		/** The reason is the event's place among DownloadManager's events. */
		private void error(DownloadInfo info, DownloadManager.eventId reason) {
			for (DownloadListener listener : sListeners) {
				listener.onDownloadError(info, reason.ordinal(), reason.name(), 0);
			}
		}
	};

	public static void registerDownloadListener(DownloadListener listener) {
		// The bridge is handed to DownloadManager on every registration, even of a listener
		// already listed; removing the last listener leaves it dispatching to an empty list.
		DownloadManager.getInstance().addListener(sBridge);
		// Checked so that the same listener is never told an event twice.
		if (!sListeners.contains(listener)) {
			sListeners.add(listener);
		}
	}

	public static void unregisterDownloadListener(DownloadListener listener) {
		sListeners.remove(listener);
	}

	public static boolean cancelDownload(String appId, String sendTime, boolean notify) {
		return DownloadManager.getInstance().cancelDownload(appId, sendTime, notify);
	}

	/** Whether this app centre has a download of the app. */
	public static boolean hasMyAppTask(String appId) {
		// True for any download DownloadManager has of the app, whatever its state.
		return DownloadManager.getInstance().getDownloadInfo(appId) != null;
	}

	/**
	 * Asks, through the dialog, to download the app of {@code params} ("appId", the URL and package
	 * of {@code detail} or the download it has) or, when its download is finished, to install it;
	 * the right button does it. With neither a detail nor a download there is nothing to do.
	 */
	public static void doDownloadAction(Context context, Bundle params, int dialogType, ApkUpdateDetail detail,
			int downloadConfig, MyAppApi.ShowDialogRequest request) {
		final DownloadManager manager = DownloadManager.getInstance();
		String appId = params.getString("appId");
		DownloadInfo found = manager.getDownloadInfo(appId);
		// A download already there wins; detail is used only to build a new one.
		if (found == null) {
			if (detail == null) {
				return;
			}
			// The URL from params goes through the chosen server environment; the package comes
			// from detail.
			found = new DownloadInfo(appId, ServerSetting.getInstance().getEnvUrl(params.getString(DownloadConstants.PARAM_URL)),
					detail.packageName, null, null, 0, "0", params.getString(DownloadConstants.PARAM_VIA), null, null, "");
		}
		final DownloadInfo info = found;
		// State 4 counts as finished: the dialog shows type 1 and the right button installs; any
		// other state shows type 0 and the right button starts the download.
		final boolean finished = info.getState() == 4;
		// No left or cancel listener is given, and the dismiss callback does nothing.
		request.onRequestDialog(context, dialogType, finished ? 1 : 0, null, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (finished) {
					manager.installDownload(info);
				} else {
					manager.startDownload(info);
				}
			}
		}, null, null, 0, true, new MyAppApi.DialogDismissCallback() {
			@Override
			public void onDismissCall() {
			}
		});
	}

	/** The downloads this app centre has of the apps asked for. */
	public static void getQueryDownloadAction(List<DownloadInfo> infos, DownloadQueryListener listener) {
		// Apps with no download are left out, so the result may be shorter than infos, or empty;
		// it keeps the order of infos and holds DownloadManager's objects, not the ones passed in.
		List<DownloadInfo> found = new ArrayList<DownloadInfo>();
		for (DownloadInfo info : infos) {
			DownloadInfo download = DownloadManager.getInstance().getDownloadInfo(info.appId);
			if (download != null) {
				found.add(download);
			}
		}
		// onException is never called here.
		listener.onResult(found);
	}
}
