package com.tencent.open.component.cache.database;

import android.content.ContentValues;

/**
 * A row of a database cache, which writes its own columns.
 */
public abstract class DbCacheData {

	/**
	 * Column names must match those its DbCacheCreator reads.
	 */
	public abstract void writeTo(ContentValues values);
}
