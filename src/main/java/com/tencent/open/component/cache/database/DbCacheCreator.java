package com.tencent.open.component.cache.database;

import android.database.Cursor;

/**
 * Reads a row of a database cache back, from the columns its DbCacheData wrote.
 */
public interface DbCacheCreator<T extends DbCacheData> {

	/**
	 * Must read the same columns, by the same names, as writeTo wrote.
	 */
	T createFromCursor(Cursor cursor);
}
