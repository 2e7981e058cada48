/*
 * Rebuilds an AppInfo from a Parcel, field by field: strings, ints and one float, read in a fixed
 * sequence.
 */
package com.tencent.open.appstorenative.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads an AppInfo back in the order writeToParcel wrote it.
 */
public class AppInfoCreator implements Parcelable.Creator<AppInfo> {

	@Override
	public AppInfo createFromParcel(Parcel in) {
		AppInfo app = new AppInfo();
		// The order and types must match writeToParcel exactly; adding a field means adding it in
		// the same place on both sides, or every later read gets the wrong value.
		app.id = in.readString();
		app.name = in.readString();
		app.pName = in.readString();
		app.shortDes = in.readString();
		app.size = in.readString();
		app.versionCode = in.readInt();
		app.versionName = in.readString();
		app.url = in.readString();
		app.userCount = in.readInt();
		app.appType = in.readInt();
		app.supportVersion = in.readString();
		app.tyqType = in.readInt();
		app.migId = in.readInt();
		app.newFeature = in.readString();
		app.orientation = in.readInt();
		app.playCount = in.readInt();
		app.sourceType = in.readInt();
		app.status = in.readInt();
		app.prelen = in.readInt();
		app.quickBar = in.readInt();
		app.secCate = in.readString();
		app.appTypeSub = in.readString();
		app.isGenIcon = in.readString();
		app.isHot = in.readString();
		app.isMultiPf = in.readString();
		// The rating is a float; HotAppListAdapter passes it to the rating bar.
		app.mark = in.readFloat();
		app.gameFlag = in.readInt();
		return app;
	}

	@Override
	public AppInfo[] newArray(int size) {
		return new AppInfo[size];
	}
}
