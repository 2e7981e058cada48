package com.tencent.open.appfeed;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.open.R;
import com.tencent.open.base.http.HttpImageDownloadAsyncTask;

/**
 * Shows an app in a shield row: its name, its check state and its icon, fetched from its URL.
 */
public class AppShieldViewBuilder {

	public static void setAppShieldData(Context context, final AppShieldView view, final AppShieldData data) {
		view.mData = data;
		view.mName.setText(data.appNameString);
		// Set before the fetch so a reused row never shows the previous app's check mark or icon.
		view.mCheck.setImageResource(data.ifShielded ? R.drawable.checkbox_on : R.drawable.checkbox_off);
		view.mIcon.setImageResource(R.drawable.default_shield_app_icon);
		// Without a URL the default icon stays.
		if (data.appIconUrlString == null) {
			return;
		}
		// The URL serves as both the task's identifier and its address.
		new HttpImageDownloadAsyncTask(data.appIconUrlString, data.appIconUrlString, "GET",
				new HttpImageDownloadAsyncTask.TaskCompleteCallback() {
					@Override
					public void onTaskCompleted(String identifier, Bitmap bitmap) {
						// A recycled row may show another app by now.
						if (bitmap != null && view.mData == data) {
							view.mIcon.setImageBitmap(bitmap);
						}
					}
				}).execute();
	}
}
