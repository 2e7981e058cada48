/*
 * Stores one text blob of recent-app info per user in a single SQLite table. The key is the login
 * uin, or the restored uin when that is 0. getRecentAppInfo reads the current user's row and
 * replace writes it. Both hold one static lock and open and close the database on each call, so
 * reads and writes from different threads and helper instances run one at a time.
 */
package com.tencent.open.appstore;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.open.adapter.CommonDataAdapter;
import com.tencent.open.base.LogUtility;

/**
 * recent use app DB
 * helper
 */
public class RecentAppDBHelper extends SQLiteOpenHelper {

    private static final String TAG = RecentAppDBHelper.class.getName();

    /**
     * Table name used by create, drop, query and replace.
     */
    private static String TABLE = "recent_app";

    private static final String COL_KEY = "key";

    private static final String COL_VALUE = "value";

    private static final String DB_NAME = "recent_app.db"; // 数据库名称

    private static final int DB_VERSION = 1; // 数据库版本

    /**
     * Queries fetch only the value column, so column index 0 is always that value.
     */
    private static final String[] COLUMS = new String[] { COL_VALUE };

    private static final int COL_VALUE_INDEX = 0;

    /**
     * Lock object shared by every instance of this helper.
     */
    private static final byte[] synLocal = new byte[1];

    public RecentAppDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The key is an INTEGER PRIMARY KEY, so each uin has at most one row. A creation error is
        // only logged; later reads then return null and writes return false.
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE ")
                    .append(TABLE)
                    .append(" (")
                    .append(COL_KEY)
                    .append(" INTEGER PRIMARY KEY,")
                    .append(COL_VALUE)
                    .append(" TEXT);");
            db.execSQL(sb.toString());
        }
        catch (Exception e) {
            LogUtility.e(TAG, "onCreate>>> ", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table, losing all stored data, before recreating it.
        if (oldVersion != newVersion) {
            // DROP
            StringBuilder sb = new StringBuilder();
            sb.append("DROP TABLE IF EXISTS ").append(TABLE).append(";");
            db.execSQL(sb.toString());
            // CREATE
            this.onCreate(db);
        }
    }

    /**
     * get the app zset info by uin
     */
    public String getRecentAppInfo() {
        // Stays null when the user has no row or the query throws.
        String result = null;

        synchronized (synLocal) {
            SQLiteDatabase db = null;
            Cursor c = null;

            try {
                db = this.getReadableDatabase();
               
                c = db.query(TABLE, COLUMS, COL_KEY + "=?", new String[] { getUin() + "" }, null,
                        null, null);
               
                // Only the first row is read; the primary key allows no more than one.
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    result = c.getString(COL_VALUE_INDEX);
                }
            }
            catch (Exception e) {
                LogUtility.e(TAG, "getRecentAppInfo>>> ", e);
            }
            finally {
                if (c != null) {
                    c.close();
                }
               
                if (db != null) {
                    db.close();
                }
            }

            LogUtility.d(TAG, "DB getRecentAppInfo=" + result);
        }

        return result;
    }

    /**
     * insert data
     */
    public boolean replace(String zSetInfo) {
        synchronized (synLocal) {
            SQLiteDatabase db = null;

            try {
                db = this.getWritableDatabase();

                ContentValues cv = new ContentValues();
                cv.put(COL_KEY, getUin());
                cv.put(COL_VALUE, zSetInfo);
                // replaceOrThrow overwrites an existing row with the same uin, so each call keeps
                // only the latest blob. The method returns true when the write succeeds and false
                // when it throws.
                db.replaceOrThrow(TABLE, null, cv);
                return true;
            }
            catch (Exception e) {
                LogUtility.e(TAG, "replace>>> ", e);
                return false;
            }
            finally {
                if (db != null) {
                    db.close();
                }
            }
        }
    }
    
    /**
     * get uin
     * return the uin
     */
    private long getUin(){
        // get login id
        long key = CommonDataAdapter.getInstance().getUin();
        // A uin of 0 falls back to the restored uin; if both are 0, the row is stored under key 0.
        if (key == 0) {
            key = CommonDataAdapter.getInstance().getUinRestore();
        }
        return key;
    }

}
