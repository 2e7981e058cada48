package com.tencent.open.appcommon;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.tencent.open.adapter.CommonDataAdapter;
import com.tencent.open.appstore.AppStoreSubActivity;
import com.tencent.open.base.FragmentUtils;
import com.tencent.open.serversetting.ServerSetting;

/**
 * What the host asks of the app centre directly: an app's detail page, and a push message.
 */
public class AppClient {

	private static final String DETAIL_PAGE = "sd://qapp_center_detail.htm?id=";
	private static final String PUSH_CHANNEL = "app_center_push";

	public static void openAppDetail(FragmentActivity activity, String appid) {
		showPage(activity, DETAIL_PAGE + appid);
	}

	/** The detail page, told which host app and sub id it is for and where it was opened from. */
	public static void openAppDetail(FragmentActivity activity, String appid, int qzoneAppId, int qzoneSubId, int from) {
		showPage(activity, DETAIL_PAGE + appid + "&qzoneAppId=" + qzoneAppId + "&qzoneSubId=" + qzoneSubId + "&from="
				+ from);
	}

	/** Shows the message as a notification that opens its URL. */
	public static void onPushMsg(Context context, Object ref, String title, String content, String extra, String url) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(context);
		// From API 26 a notification needs a channel, so the channel is created for each message,
		// named with its title, and the builder is rebuilt for it. Older versions keep the builder
		// without a channel.
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(PUSH_CHANNEL, title,
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, PUSH_CHANNEL);
		}
		Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(ServerSetting.getInstance().getEnvUrl(url)))
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		builder.setSmallIcon(android.R.drawable.stat_notify_chat).setContentTitle(title).setContentText(content)
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_IMMUTABLE));
		// The id is the URL's hash, so a later message with the same URL replaces the earlier
		// notification, while different URLs stack.
		manager.notify(url.hashCode(), builder.build());
	}

	private static void showPage(FragmentActivity activity, String url) {
		Bundle args = new Bundle();
		args.putString(AppStoreSubActivity.APP_URL, url);
		AppStoreSubActivity page = AppStoreSubActivity.getInstance(activity, args);
		FragmentUtils.addOrAttach(activity, CommonDataAdapter.getInstance().getFragmentContainerId(), page);
	}
}
