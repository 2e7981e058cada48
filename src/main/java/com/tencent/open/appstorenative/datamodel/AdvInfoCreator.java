/*
 * Rebuilds an AdvInfo from a Parcel, reading its eight fields one after another.
 */
package com.tencent.open.appstorenative.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads an AdvInfo back in the order writeToParcel wrote it.
 */
public class AdvInfoCreator implements Parcelable.Creator<AdvInfo> {

	@Override
	public AdvInfo createFromParcel(Parcel in) {
		AdvInfo adv = new AdvInfo();
		// The reads must keep the writer's order and types; one swapped or missing read shifts
		// every later field.
		adv.advId = in.readString();
		adv.largeImgUrl = in.readString();
		adv.mediumImgUrl = in.readString();
		adv.smallImgUrl = in.readString();
		adv.name = in.readString();
		adv.type = in.readInt();
		adv.url = in.readString();
		adv.index = in.readInt();
		return adv;
	}

	@Override
	public AdvInfo[] newArray(int size) {
		return new AdvInfo[size];
	}
}
