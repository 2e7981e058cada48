/*
 * Stores downloads in one SQLite table, a row per account and appId, each row holding the
 * DownloadInfo flattened through a Parcel into a blob. The account is taken from CommonDataAdapter
 * when the single instance is made and again on each reload call, and every query, save and delete
 * is limited to it. Loading unmarshals the blob and rebuilds the info with DownloadInfo.CREATOR;
 * the reads and writes are synchronized on the instance.
 */
package com.tencent.open.download.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Parcel;

import com.tencent.open.adapter.CommonDataAdapter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps each account's downloads, by appId, so that they outlive the plug-in.
 */
public class DownloadInfoDb extends SQLiteOpenHelper {

	private static final String TABLE = "download_info";
	private static DownloadInfoDb sInstance;

	/** The account whose downloads are read and written. */
	private volatile long mUin;

	private DownloadInfoDb(Context context) {
		super(context, "download_info.db", null, 1);
		reload();
	}

	public static synchronized DownloadInfoDb getInstance() {
		if (sInstance == null) {
			sInstance = new DownloadInfoDb(CommonDataAdapter.getInstance().getContext());
		}
		return sInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The key (uin, appid) makes save's replace overwrite an app's row for the same account,
		// so saving an app twice keeps one row with the latest info, while the same appId under
		// another account stays a separate row.
		db.execSQL("CREATE TABLE " + TABLE + " (uin INTEGER, appid TEXT, info BLOB, PRIMARY KEY (uin, appid))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Takes the account now signed in. */
	public void reload() {
		mUin = CommonDataAdapter.getInstance().getUin();
	}

	/**
	 * Returns a new map keyed by appId, empty when the account has no rows.
	 */
	public synchronized Map<String, DownloadInfo> loadAll() {
		ConcurrentHashMap<String, DownloadInfo> infos = new ConcurrentHashMap<String, DownloadInfo>();
		Cursor cursor = getReadableDatabase().query(TABLE, new String[] { "info" }, "uin = ?",
				new String[] { String.valueOf(mUin) }, null, null, null);
		try {
			while (cursor.moveToNext()) {
				DownloadInfo info = unmarshall(cursor.getBlob(0));
				infos.put(info.appId, info);
			}
		} finally {
			cursor.close();
		}
		return infos;
	}

	public synchronized DownloadInfo query(String appId) {
		Cursor cursor = getReadableDatabase().query(TABLE, new String[] { "info" }, "uin = ? AND appid = ?",
				new String[] { String.valueOf(mUin), appId }, null, null, null);
		try {
			// Null when the account has no row for this appId.
			return cursor.moveToFirst() ? unmarshall(cursor.getBlob(0)) : null;
		} finally {
			cursor.close();
		}
	}

	public synchronized void save(DownloadInfo info) {
		Parcel parcel = Parcel.obtain();
		info.writeToParcel(parcel, 0);
		ContentValues values = new ContentValues();
		values.put("uin", mUin);
		values.put("appid", info.appId);
		values.put("info", parcel.marshall());
		parcel.recycle();
		getWritableDatabase().replace(TABLE, null, values);
	}

	public synchronized void delete(String appId) {
		getWritableDatabase().delete(TABLE, "uin = ? AND appid = ?", new String[] { String.valueOf(mUin), appId });
	}

	private static DownloadInfo unmarshall(byte[] bytes) {
		Parcel parcel = Parcel.obtain();
		parcel.unmarshall(bytes, 0, bytes.length);
		// Unmarshalling leaves the position at the end of the data, so it is put back at 0 before
		// the fields are read.
		parcel.setDataPosition(0);
		DownloadInfo info = DownloadInfo.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		return info;
	}
}
