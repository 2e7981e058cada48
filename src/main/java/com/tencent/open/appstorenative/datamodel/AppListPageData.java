/*
 * Holds one page of an app list, with its type, page number, paging flags, ads and apps, and
 * stores it as a database cache row. writeTo puts the scalar fields in their own columns and packs
 * both lists into one "data" blob through a Parcel. readLists unpacks that blob in the same order.
 */
package com.tencent.open.appstorenative.datamodel;

import android.content.ContentValues;
import android.os.Parcel;

import com.tencent.open.component.cache.database.DbCacheCreator;
import com.tencent.open.component.cache.database.DbCacheData;

import java.util.ArrayList;
import java.util.List;

public class AppListPageData extends DbCacheData {

    public String type;

    public int pageNo;

    public boolean hasNext;

    public int totalRecordCount;
    public List<AdvInfo> advs;
    public List<AppInfo> apps;

    public AppListPageData() {
    }

    public AppListPageData(final String type, final int pageNo, final boolean hasNext,
                           final int totalRecordCount, final List<AdvInfo> advs, final List<AppInfo> apps) {
        super();
        this.type = type;
        this.pageNo = pageNo;
        this.hasNext = hasNext;
        this.totalRecordCount = totalRecordCount;
        this.advs = advs;
        this.apps = apps;
    }

    /**
     * Replaces both lists with fresh ones and reads ads before apps, matching writeLists; in the
     * other order, AppInfo bytes would reach the AdvInfo creator.
     */
    public void readLists(Parcel p) {
        this.advs = new ArrayList<AdvInfo>();
        this.apps = new ArrayList<AppInfo>();
        p.readTypedList(this.advs, AdvInfo.CREATOR);
        p.readTypedList(this.apps, AppInfo.CREATOR);
    }


    public void writeLists(Parcel dest) {
        dest.writeTypedList(advs);
        dest.writeTypedList(apps);
    }

    @Override
    public void writeTo(final ContentValues values) {
        values.put("type", type);
        values.put("pageNo", pageNo);
        // The boolean is stored as 1 or 0 under the "next" column.
        values.put("next", hasNext ? 1 : 0);
        values.put("totalRecordCount", totalRecordCount);

        final Parcel p = Parcel.obtain();
        writeLists(p);
        // marshall returns the parcel's contents as a byte array, which is still valid after the
        // parcel is recycled.
        final byte[] data = p.marshall();
        p.recycle();
        values.put("data", data);
    }

    public static final DbCacheCreator<AppListPageData> DB_CREATOR = new AppListPageDataCreator();

}
