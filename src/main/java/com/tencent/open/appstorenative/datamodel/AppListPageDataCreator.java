/*
 * Rebuilds a cached app list page from a cache database row. Its scalar columns are read directly,
 * and its lists are rebuilt from a marshalled Parcel blob.
 */
package com.tencent.open.appstorenative.datamodel;

import android.database.Cursor;
import android.os.Parcel;

import com.tencent.open.component.cache.database.DbCacheCreator;

/**
 * Reads a cached page of an app list back from its columns.
 */
public class AppListPageDataCreator implements DbCacheCreator<AppListPageData> {

	@Override
	public AppListPageData createFromCursor(Cursor cursor) {
		AppListPageData page = new AppListPageData();
		page.type = cursor.getString(cursor.getColumnIndexOrThrow("type"));
		page.pageNo = cursor.getInt(cursor.getColumnIndexOrThrow("pageNo"));
		// Only 1 gives true; 0 or any other value means no next page.
		page.hasNext = cursor.getInt(cursor.getColumnIndexOrThrow("next")) == 1;
		page.totalRecordCount = cursor.getInt(cursor.getColumnIndexOrThrow("totalRecordCount"));
		byte[] data = cursor.getBlob(cursor.getColumnIndexOrThrow("data"));
		// The blob is a marshalled Parcel; its position must go back to 0 after unmarshall, or
		// readLists would start at the end.
		Parcel parcel = Parcel.obtain();
		parcel.unmarshall(data, 0, data.length);
		parcel.setDataPosition(0);
		page.readLists(parcel);
		// Returns the parcel to the pool once the lists are read.
		parcel.recycle();
		return page;
	}
}
