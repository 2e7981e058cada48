/*
 * Parses the "advs" array of a JSON response into AdvInfo items and writes them to a Parcel.
 * parseList copies each entry's text fields and the URLs nested under "img", and stores the
 * entry's position as index; equality then pairs advId with that position.
 */
package com.tencent.open.appstorenative.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvInfo implements Parcelable {
    public String advId;

    public String name;

    public int type;
    public String url;
    public String largeImgUrl;
    public String mediumImgUrl;
    public String smallImgUrl;
    /**
     * Zero-based position of the entry in the "advs" array it was parsed from.
     */
    public int index;

    public static final List<AdvInfo> parseList(final JSONObject json) throws JSONException {
        // A missing "advs" key leaves len at 0, so the result is an empty list rather than an
        // exception.
        final JSONArray array = json.optJSONArray("advs");

        int len = 0;
        if (array != null) {
            len = array.length();
        }
        final List<AdvInfo> list = new ArrayList<AdvInfo>(len);
        JSONObject obj;
        JSONObject imgObj;
        AdvInfo item;
        for (int i = 0; i < len; i++) {
            obj = array.getJSONObject(i);
            item = new AdvInfo();
            item.advId = obj.optString("advId");
            item.name = obj.optString("name");
            // A missing or non-numeric "type" reads as 0.
            item.type = obj.optInt("type");
            item.url = obj.optString("url");

            // Unlike the other keys, "img" is required: an entry without it makes the whole parse
            // throw JSONException.
            imgObj = obj.getJSONObject("img");
            item.largeImgUrl = imgObj.optString("large");
            item.mediumImgUrl = imgObj.optString("medium");
            item.smallImgUrl = imgObj.optString("small");
            item.index = i;

            list.add(item);
        }
        return list;
    }

    public static final Parcelable.Creator<AdvInfo> CREATOR = new AdvInfoCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The write order is the parcel format, so any reader must read the same types in this
        // same order.
        dest.writeString(advId);
        dest.writeString(largeImgUrl);
        dest.writeString(mediumImgUrl);
        dest.writeString(smallImgUrl);
        dest.writeString(name);
        dest.writeInt(type);
        dest.writeString(url);
        dest.writeInt(index);
    }

    @Override
    public boolean equals(final Object o) {
        if (o == null || !(o instanceof AdvInfo)) {
            return false;
        }
        // Items match only with the same advId and the same array position, so one ad listed twice
        // gives two distinct items; hashCode uses advId alone, which agrees with this.
        return advId.equals(((AdvInfo) o).advId) && index == ((AdvInfo) o).index;
    }

    @Override
    public int hashCode() {
        return advId.hashCode();
    }
}
