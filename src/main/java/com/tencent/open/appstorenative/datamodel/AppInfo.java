/*
 * Maps app entries of a JSON response onto AppInfo and writes them to a Parcel. parseList reads
 * every object of the "app" array and parseOne reads a single object. Both fill the same fields
 * from the same keys, with empty-string or zero defaults, but only parseOne also reads "mGame"
 * into gameFlag. writeToParcel writes the parsed fields in one fixed order, ending with mark and
 * gameFlag.
 */
package com.tencent.open.appstorenative.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppInfo implements Parcelable {

    private static final String TAG = AppInfo.class.getName();

    public String id;

    public String name;

    public String pName;

    public String shortDes;

    public String size;

    public int versionCode;

    public String versionName;

    public String url;

    public int userCount = 0;

    public int appType;
    public String supportVersion;
    public int tyqType;
    public int migId;
    public String newFeature;
    public int orientation;
    public int playCount = 0;
    public int sourceType = 0;
    public int status;
    public int prelen;
    public int quickBar;
    public String secCate;
    public String appTypeSub;
    public String isGenIcon;
    public String isHot;
    public String isMultiPf;
    public float mark;

    /**
     * Set only by parseOne, from "mGame"; items built by parseList keep 0.
     */
    public int gameFlag = 0;

    public int spareInt1;
    public int spareInt2;

    /** The state and progress of the app's download, as the list shows them. */
    public int state;
    /**
     * Neither parser sets state or progress, and writeToParcel leaves both out, so they are not
     * part of the parcel.
     */
    public int progress;

    public static final List<AppInfo> parseList(final JSONObject json) throws JSONException {
        // optJSONArray gives null for a missing or non-array "app", which leaves len at 0 and
        // returns an empty list.
        final JSONArray appArray = json.optJSONArray("app");

        int len = 0;
        if (appArray != null) {
            len = appArray.length();
        }
        final List<AppInfo> list = new ArrayList<AppInfo>(len);
        JSONObject obj;
        AppInfo item;
        for (int i = 0; i < len; i++) {
            // An element that is not a JSON object throws JSONException, and the items parsed
            // before it are lost with the list.
            obj = appArray.getJSONObject(i);
            item = new AppInfo();
            // Missing string keys read as the empty string, and missing or non-numeric int keys
            // read as 0. Keys are matched exactly, so lowercase spellings such as
            // "supportversion", "tyqtype" and "ismultipf" must match the JSON as written.
            item.id = obj.optString("id");
            item.name = obj.optString("name");
            item.pName = obj.optString("pName");
            item.shortDes = obj.optString("shortDes");
            item.size = obj.optString("size");
            item.versionCode = obj.optInt("versionCode", 0);
            item.versionName = obj.optString("versionName");
            item.url = obj.optString("url");
            item.userCount = obj.optInt("userCount", 0);
            item.appType = obj.optInt("appType", 0);
            item.supportVersion = obj.optString("supportversion");
            item.tyqType = obj.optInt("tyqtype", 0);
            item.migId = obj.optInt("migid", 0);
            item.newFeature = obj.optString("newFeature");
            item.orientation = obj.optInt("orientation", 0);
            item.playCount = obj.optInt("playCount", 0);
            item.sourceType = obj.optInt("sourcetype", 0);
            item.status = obj.optInt("status", 0);
            item.prelen = obj.optInt("prelen", 0);
            item.quickBar = obj.optInt("quickbar", 0);
            item.secCate = obj.optString("secCate");
            item.appTypeSub = obj.optString("appType_sub");
            item.isGenIcon = obj.optString("isGenIcon");
            item.isHot = obj.optString("isHot");
            item.isMultiPf = obj.optString("ismultipf");

            // A missing or non-numeric "mark" reads as 0.
            item.mark = (float) obj.optDouble("mark", 0);
            list.add(item);
        }
        return list;
    }

    public static final Parcelable.Creator<AppInfo> CREATOR = new AppInfoCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The write order is the parcel format: a reader must take these 27 values in this order,
        // as strings and ints, with a float for mark.
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(pName);
        dest.writeString(shortDes);
        dest.writeString(size);
        dest.writeInt(versionCode);
        dest.writeString(versionName);
        dest.writeString(url);
        dest.writeInt(userCount);
        dest.writeInt(appType);
        dest.writeString(supportVersion);
        dest.writeInt(tyqType);
        dest.writeInt(migId);
        dest.writeString(newFeature);
        dest.writeInt(orientation);
        dest.writeInt(playCount);
        dest.writeInt(sourceType);
        dest.writeInt(status);
        dest.writeInt(prelen);
        dest.writeInt(quickBar);
        dest.writeString(secCate);
        dest.writeString(appTypeSub);
        dest.writeString(isGenIcon);
        dest.writeString(isHot);
        dest.writeString(isMultiPf);
        dest.writeFloat(mark);
        dest.writeInt(gameFlag);
    }

    /**
     * Builds one item with the same mapping as a single pass of parseList, plus gameFlag. It uses
     * only opt accessors, so it declares no JSONException, and a null obj fails with
     * NullPointerException.
     */
    public static AppInfo parseOne(JSONObject obj) {
        final AppInfo item = new AppInfo();
        item.id = obj.optString("id");
        item.name = obj.optString("name");
        item.pName = obj.optString("pName");
        item.shortDes = obj.optString("shortDes");
        item.size = obj.optString("size");
        item.versionCode = obj.optInt("versionCode", 0);
        item.versionName = obj.optString("versionName");
        item.url = obj.optString("url");
        item.userCount = obj.optInt("userCount", 0);
        item.appType = obj.optInt("appType", 0);
        item.supportVersion = obj.optString("supportversion");
        item.tyqType = obj.optInt("tyqtype", 0);
        item.migId = obj.optInt("migid", 0);
        item.newFeature = obj.optString("newFeature");
        item.orientation = obj.optInt("orientation", 0);
        item.playCount = obj.optInt("playCount", 0);
        item.sourceType = obj.optInt("sourcetype", 0);
        item.status = obj.optInt("status", 0);
        item.prelen = obj.optInt("prelen", 0);
        item.quickBar = obj.optInt("quickbar", 0);
        item.secCate = obj.optString("secCate");
        item.appTypeSub = obj.optString("appType_sub");
        item.isGenIcon = obj.optString("isGenIcon");
        item.isHot = obj.optString("isHot");
        item.isMultiPf = obj.optString("ismultipf");
        // A missing or non-numeric "mark" reads as 0.
        item.mark = (float) obj.optDouble("mark", 0);
        // Without a default, a missing or non-numeric "mGame" gives 0.
        item.gameFlag = obj.optInt("mGame");
        return item;
    }

}
