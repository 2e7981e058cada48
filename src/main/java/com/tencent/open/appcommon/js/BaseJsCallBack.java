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

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the app store's pages ask of the app centre: open a page, a web app or an installed app.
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
				intent.putExtra(key, app.getString(key));
			}
			mFragment.startActivity(WebAppActivity.class, intent);
		} catch (JSONException e) {
			LogUtility.e(TAG, "goWebApp " + json, e);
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
		Intent intent = CommonDataAdapter.getInstance().getContext().getPackageManager()
				.getLaunchIntentForPackage(packageName);
		if (intent == null) {
			ToastUtil.getInstance().showToast(mFragment.getString(R.string.cant_start_app), Toast.LENGTH_SHORT);
			return;
		}
		if (data != null) {
			intent.setData(Uri.parse(data));
		}
		if (appId != null) {
			intent.putExtra("appid", appId);
		}
		mFragment.startActivity(intent);
	}
}
