package com.tencent.open.appcommon.js;

import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.tencent.component.plugin.PluginFragment;
import com.tencent.open.R;
import com.tencent.open.adapter.CommonDataAdapter;
import com.tencent.open.appstore.AppStoreSubActivity;
import com.tencent.open.appstore.WebAppActivity;
import com.tencent.open.base.LogUtility;
import com.tencent.open.base.ToastUtil;
import com.tencent.open.download.api.DownloadManager;
import com.tencent.open.download.common.DownloadInfo;
import com.tencent.open.serversetting.ServerSetting;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the app store's pages ask of the app centre: open a page, a web app or an installed app, or
 * download an app.
 */
public class BaseJsCallBack {

	private static final String TAG = "BaseJsCallBack";

	private final PluginFragment mFragment;

	public BaseJsCallBack(PluginFragment fragment) {
		mFragment = fragment;
	}

	/** Opens the page of {"url": ...} in a sub page. */
	@JavascriptInterface
	public void goUrl(String json) {
		try {
			// A missing "url" or malformed JSON is only logged, and no page opens.
			goUrl(new JSONObject(json).getString("url"), true);
		} catch (JSONException e) {
			LogUtility.e(TAG, "goUrl " + json, e);
		}
	}

	/** Opens the page ("sd://NAME" or a URL) in a sub page. */
	@JavascriptInterface
	public void goUrl(String url, boolean newPage) {
		mFragment.startActivity(AppStoreSubActivity.class, new Intent().putExtra(AppStoreSubActivity.APP_URL, url));
	}

	/** Opens a web app; the JSON's fields are the web app's arguments. */
	@JavascriptInterface
	public void goWebApp(String json) {
		try {
			JSONObject app = new JSONObject(json);
			Intent intent = new Intent();
			for (Iterator<String> keys = app.keys(); keys.hasNext();) {
				String key = keys.next();
				// getString turns numbers and booleans into their text, so every extra is a
				// String. For example, 1 and "1" both become "1", which is what WebAppActivity
				// compares with.
				intent.putExtra(key, app.getString(key));
			}
			mFragment.startActivity(WebAppActivity.class, intent);
		} catch (JSONException e) {
			LogUtility.e(TAG, "goWebApp " + json, e);
		}
	}

	/**
	 * Downloads the app whose fields are given as AppStoreListActivity.encodeParams gives them (the
	 * via, then "?id=...&amp;name=...&amp;pName=...&amp;url=..." and the page's "channelId"), or, when it
	 * has a download, pauses it while it runs, installs it when it has finished and else continues it.
	 */
	@JavascriptInterface
	public void doDownloadAction(String appParams) {
		// Relative form "via?id=...": getPath gives the via. For example, "hot?id=12&channelId=5"
		// gives path "hot", id "12" and channel "5".
		Uri app = Uri.parse(appParams);
		String appId = app.getQueryParameter("id");
		DownloadManager manager = DownloadManager.getInstance();
		DownloadInfo download = manager.getDownloadInfo(appId);
		// Read once: each read asks the download engine again.
		int state = download == null ? 0 : download.getState();
		if (download == null) {
			// A page without "channelId" starts the download under channel "0".
			String channelId = app.getQueryParameter("channelId");
			manager.startDownload(new DownloadInfo(appId, ServerSetting.getInstance().getEnvUrl(app.getQueryParameter("url")),
					app.getQueryParameter("pName"), app.getQueryParameter("name"), null, 0, channelId != null ? channelId : "0",
					app.getPath(), null, null, ""));
		} else if (state == 2) {
			manager.pauseDownload(appId);
		} else if (state == 4) {
			manager.installDownload(download);
		} else {
			manager.startDownload(download);
		}
	}

	@JavascriptInterface
	public void startApp(String packageName, String data) {
		launch(packageName, data, null);
	}

	/** Starts an open-platform app, telling it its appid. */
	@JavascriptInterface
	public void startOpenApp(String packageName, String data, String appId, String openId, String openKey) {
		launch(packageName, data, appId);
	}

	@JavascriptInterface
	public void startOpenApp(String packageName, String data, String appId) {
		launch(packageName, data, appId);
	}

	@JavascriptInterface
	public void startAppWithData(String packageName, String data) {
		launch(packageName, data, null);
	}

	private void launch(String packageName, String data, String appId) {
		// Null when the package is not installed or has no launcher activity. A toast then shows
		// and nothing starts.
		Intent intent = CommonDataAdapter.getInstance().getContext().getPackageManager()
				.getLaunchIntentForPackage(packageName);
		if (intent == null) {
			ToastUtil.getInstance().showToast(mFragment.getString(R.string.cant_start_app), Toast.LENGTH_SHORT);
			return;
		}
		// A null data string leaves the launch intent without data.
		if (data != null) {
			intent.setData(Uri.parse(data));
		}
		if (appId != null) {
			// The app reads its id from the extra "appid".
			intent.putExtra("appid", appId);
		}
		mFragment.startActivity(intent);
	}
}
