package com.tencent.open.component.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.open.adapter.CommonDataAdapter;

import java.io.File;

/**
 * The plug-in's caches: a database whose tables the cached data create as they need them, and a
 * folder for cached files.
 */
public class CacheManager {

	private static final String DB_NAME = "open_cache.db";

	private static SQLiteOpenHelper sDb;

	public static synchronized void initiateDb(Context context) {
		if (sDb == null) {
			// The application context keeps the helper from holding an Activity. At version 1 no
			// tables are made here; each kind of cached data creates its own.
			sDb = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, 1) {
				@Override
				public void onCreate(SQLiteDatabase db) {
				}

				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				}
			};
		}
	}

	public static void initiateFile(Context context) {
		// The result is ignored, and a folder that already exists is left as it is.
		getFileCacheDir(context).mkdirs();
	}

	/** The folder of cached files. */
	public static File getFileCacheDir(Context context) {
		return new File(context.getCacheDir(), "open");
	}

	/** The cache database, opened on first use. */
	public static synchronized SQLiteDatabase getDatabase() {
		initiateDb(CommonDataAdapter.getInstance().getContext());
		// Opens the file on first call.
		return sDb.getWritableDatabase();
	}
}
