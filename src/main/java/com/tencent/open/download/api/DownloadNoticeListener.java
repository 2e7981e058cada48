/*
 * One shared listener that posts a status-bar error notice when a download fails or loses the
 * network, and removes it when that app's download completes or is cancelled. The notice id is the
 * appId's hash, so an app has at most one notice at a time, a new failure replaces the old one,
 * and cancel finds it by the same id. Every other event is ignored.
 */
package com.tencent.open.download.api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.tencent.open.R;
import com.tencent.open.adapter.CommonDataAdapter;
import com.tencent.open.download.common.DownloadInfo;

import java.util.List;

/**
 * The status-bar notice of a download that failed, which goes once the download is started again to
 * its end, or cancelled.
 */
public class DownloadNoticeListener implements DownloadListener {

	private static final String CHANNEL = "app_center_download";
	private static DownloadNoticeListener sInstance;

	public static synchronized DownloadNoticeListener getInstance() {
		if (sInstance == null) {
			sInstance = new DownloadNoticeListener();
		}
		return sInstance;
	}

	@Override
	public void onDownloadError(DownloadInfo info) {
		Context context = CommonDataAdapter.getInstance().getContext();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(context);
		// From API 26 a notice needs a channel; creating one that already exists leaves it as it
		// is, so this can run on every error.
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL, CHANNEL, NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(context, CHANNEL);
		}
		// The package name stands in when the download has no push title.
		String name = info.pushTitle != null ? info.pushTitle : info.packageName;
		// Auto-cancel removes the notice once it is tapped.
		builder.setSmallIcon(android.R.drawable.stat_notify_error)
				.setTicker(context.getString(R.string.notification_tickerText_download_err)).setContentTitle(name)
				.setContentText(name + context.getString(R.string.notification_content_download_err_suffix))
				.setAutoCancel(true);
		manager.notify(info.appId.hashCode(), builder.build());
	}

	@Override
	public void onNetworkError(DownloadInfo info) {
		// A network error gets the same notice as any other failure.
		onDownloadError(info);
	}

	private void cancel(String appId) {
		Context context = CommonDataAdapter.getInstance().getContext();
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(appId.hashCode());
	}

	@Override
	public void onDownloadComplete(DownloadInfo info) {
		cancel(info.appId);
	}

	@Override
	public void onDownloadCancel(DownloadInfo info) {
		cancel(info.appId);
	}

	@Override
	public void onDownloadUpdate(List<DownloadInfo> infos) {
	}

	@Override
	public void onDownloadPause(DownloadInfo info) {
	}

	@Override
	public void onDownloadWait(DownloadInfo info) {
	}

	@Override
	public void onDownloadUrlChanged(DownloadInfo info) {
	}

	@Override
	public void onInitFileError(DownloadInfo info) {
	}

	@Override
	public void onInstallError(String appId, String packageName) {
	}

	@Override
	public void onInstallSuccess(String appId, String packageName) {
	}

	@Override
	public void onUninstallSuccess(String appId, String packageName) {
	}

	@Override
	public void onPackageReplaced(String appId, String packageName) {
	}
}
