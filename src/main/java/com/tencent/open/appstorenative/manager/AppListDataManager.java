package com.tencent.open.appstorenative.manager;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import com.tencent.open.adapter.CommonDataAdapter;
import com.tencent.open.appstorenative.AppStoreListActivity;
import com.tencent.open.appstorenative.datamodel.AdvInfo;
import com.tencent.open.appstorenative.datamodel.AppInfo;
import com.tencent.open.appstorenative.datamodel.AppListPageData;
import com.tencent.open.base.LogUtility;
import com.tencent.open.base.http.HttpCgiAsyncTask;
import com.tencent.open.business.base.Constants;
import com.tencent.open.component.cache.CacheManager;
import com.tencent.open.serversetting.OpensdkPreference;

import org.json.JSONObject;

/**
 * The pages of the native app lists: from the server, kept in the cache database by account, list
 * type and page, and from that cache; and when each list was last refreshed. Pages reach the
 * list's handler as MSG_GET_APPLIST_FINISH (the first page) or MSG_LOAD_MORE_COMPLETE (a later one),
 * with the page; a failed request as MSG_GET_APPLIST_FAILED, with the list type and page number.
 */
public class AppListDataManager {

	private static final String TAG = "AppListDataManager";
	private static final String TABLE = "app_list_page";
	private static final String REFRESH_TIMES = "app_list_refresh";
	/** Setting: "no_photo" loads no images. */
	private static final String KEY_IMAGE_MODE = "ImageMode";

	private static AppListDataManager sInstance;

	public static synchronized AppListDataManager getInstance() {
		if (sInstance == null) {
			sInstance = new AppListDataManager();
		}
		return sInstance;
	}

	private SQLiteDatabase database() {
		SQLiteDatabase db = CacheManager.getDatabase();
		// Runs on every access; the table is created only when missing. The key (uin, type,
		// pageNo) lets replace overwrite the older copy of a page.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (uin TEXT, type TEXT, pageNo INTEGER, next INTEGER, "
				+ "totalRecordCount INTEGER, data BLOB, PRIMARY KEY (uin, type, pageNo))");
		return db;
	}

	public void requestAppList(String url, String method, final Bundle params, final Handler handler) {
		final String type = params.getString("type");
		// "pageNo" must be a decimal string: a missing or malformed value throws before any
		// request is made.
		final int pageNo = Integer.parseInt(params.getString("pageNo"));
		final String uin = params.getString("uin");
		new HttpCgiAsyncTask(url, method, new HttpCgiAsyncTask.Callback() {
			@Override
			public void onResult(JSONObject result) {
				try {
					// A nonzero "ret" takes the same path as a network failure: it is logged and
					// MSG_GET_APPLIST_FAILED is sent.
					if (result.getInt("ret") != 0) {
						throw new Exception(result.optString("msg"));
					}
					AppListPageData page = new AppListPageData(type, pageNo, result.optBoolean("hasNext"),
							result.optInt("totalRecordCount"), AdvInfo.parseList(result), AppInfo.parseList(result));
					ContentValues values = new ContentValues();
					page.writeTo(values);
					values.put("uin", uin);
					// Stored before the page is sent, so a later loadFromCache finds it.
					database().replace(TABLE, null, values);
					send(handler, page);
				} catch (Exception e) {
					// A parse or database failure is reported the same way as a failed request.
					onException(e);
				}
			}

			@Override
			public void onException(Exception e) {
				LogUtility.e(TAG, "requestAppList " + type + " page " + pageNo, e);
				// arg1 carries the page number and obj the list type.
				handler.obtainMessage(AppStoreListActivity.MSG_GET_APPLIST_FAILED, pageNo, 0, type).sendToTarget();
			}
		}).execute(params);
	}

	/** Hands the page kept for the account, list type and page number on, when there is one. */
	public void loadFromCache(FragmentActivity activity, Bundle params, Handler handler) {
		Cursor cursor = database().query(TABLE, null, "uin = ? AND type = ? AND pageNo = ?",
				new String[] { params.getString("uin"), params.getString("type"), params.getString("pageNo") }, null,
				null, null);
		try {
			// The key allows at most one row. When there is none, nothing is sent and the handler
			// hears nothing.
			if (cursor.moveToFirst()) {
				send(handler, AppListPageData.DB_CREATOR.createFromCursor(cursor));
			}
		} finally {
			cursor.close();
		}
	}

	private static void send(Handler handler, AppListPageData page) {
		// Page 1 replaces the list; every later page is appended as more.
		handler.obtainMessage(page.pageNo == 1 ? AppStoreListActivity.MSG_GET_APPLIST_FINISH
				: AppStoreListActivity.MSG_LOAD_MORE_COMPLETE, page).sendToTarget();
	}

	public void saveRefreshTime(String type, long lifeSeconds, long nowMillis) {
		// Stored as "life,now". For example, a life of 600 at 12345 ms is kept as "600,12345".
		refreshTimes().edit().putString(type, lifeSeconds + "," + nowMillis).commit();
	}

	/** {life in seconds, last refresh in milliseconds}, or null when the list was never refreshed. */
	public long[] getRefreshTime(String type) {
		String time = refreshTimes().getString(type, null);
		if (time == null) {
			return null;
		}
		String[] parts = time.split(",");
		// Reads back the two numbers in the order saveRefreshTime wrote them.
		return new long[] { Long.parseLong(parts[0]), Long.parseLong(parts[1]) };
	}

	public String getImageMode(Context context) {
		// Returns "normal" when the setting was never written.
		return OpensdkPreference.getGlobalPreference(context, Constants.KEY_OPEN_SETTING).getString(KEY_IMAGE_MODE, "normal");
	}

	private SharedPreferences refreshTimes() {
		return OpensdkPreference.getGlobalPreference(CommonDataAdapter.getInstance().getContext(), REFRESH_TIMES);
	}
}
