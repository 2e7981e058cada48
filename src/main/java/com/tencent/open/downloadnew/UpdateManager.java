/*
 * Builds one request from the installed version of each package, sends it with HttpCgiAsyncTask,
 * and turns the reply into ApkUpdateDetail objects for every registered listener. A reply whose
 * ret is not 0, or a failed request, reaches the listeners as onException with a message instead.
 * Listeners sit in a copy-on-write list, so one may register or unregister while the others are
 * being told.
 */
package com.tencent.open.downloadnew;

import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.apkupdate.logic.data.ApkUpdateDetail;
import com.tencent.open.adapter.CommonDataAdapter;
import com.tencent.open.base.http.HttpCgiAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Asks the server whether packages have a newer version than the one installed, and tells the
 * registered listeners what it says.
 */
public class UpdateManager {

	public interface OnCheckUpdateListener {
		void onResult(ArrayList<ApkUpdateDetail> apkUpdateDetails);

		void onException(String msg);
	}

	private static final String CHECK_UPDATE_URL = "https://api.example/cgi-bin/appstage/check_update";

	private static UpdateManager sInstance;

	private final List<OnCheckUpdateListener> mListeners = new CopyOnWriteArrayList<OnCheckUpdateListener>();

	public static synchronized UpdateManager getInstance() {
		if (sInstance == null) {
			sInstance = new UpdateManager();
		}
		return sInstance;
	}

	/**
	 * A listener already in the list is not added again, so it is told once per result.
	 */
	public void registerUpdateListener(OnCheckUpdateListener listener) {
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void unregisterUpdateListener(OnCheckUpdateListener listener) {
		mListeners.remove(listener);
	}

	/** Sends each package with its installed version code (0 when it is not installed). */
	public void checkUpdate(List<String> packageNames) {
		StringBuilder packages = new StringBuilder();
		PackageManager pm = CommonDataAdapter.getInstance().getContext().getPackageManager();
		for (String packageName : packageNames) {
			int versionCode = 0;
			try {
				versionCode = pm.getPackageInfo(packageName, 0).versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				// not installed
			}
			// Joins entries as name:version with commas between them; for example a.b installed at
			// version 12 and c.d not installed give a.b:12,c.d:0.
			packages.append(packages.length() > 0 ? "," : "").append(packageName).append(':').append(versionCode);
		}
		Bundle params = new Bundle();
		params.putString("packages", packages.toString());
		new HttpCgiAsyncTask(CHECK_UPDATE_URL, "GET", new HttpCgiAsyncTask.Callback() {
			@Override
			public void onResult(JSONObject result) {
				// A missing ret counts as -1, so a reply without it is handled as a failure, with
				// its msg passed on as the exception message.
				if (result.optInt("ret", -1) != 0) {
					onException(new Exception(result.optString("msg")));
					return;
				}
				ArrayList<ApkUpdateDetail> details = new ArrayList<ApkUpdateDetail>();
				JSONArray apps = result.optJSONArray("apps");
				// A missing apps array leaves the list empty, and listeners still get onResult
				// with it.
				for (int i = 0; apps != null && i < apps.length(); i++) {
					JSONObject app = apps.optJSONObject(i);
					ApkUpdateDetail detail = new ApkUpdateDetail();
					detail.packageName = app.optString("packageName");
					detail.updatemethod = app.optInt("updatemethod");
					detail.versioncode = app.optInt("versioncode");
					detail.url = app.optString("url");
					details.add(detail);
				}
				for (OnCheckUpdateListener listener : mListeners) {
					listener.onResult(details);
				}
			}

			@Override
			public void onException(Exception e) {
				for (OnCheckUpdateListener listener : mListeners) {
					// String.valueOf turns a null message into the text null, so listeners never
					// get a null string.
					listener.onException(String.valueOf(e.getMessage()));
				}
			}
		}).execute(params);
	}
}
