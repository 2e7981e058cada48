package com.tencent.open.agent.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A buddy of the account, as the app sees him: his openid for the app and his name.
 */
public class Friend implements Parcelable {

	public String openId;
	public String name;

	public Friend(String openId, String name) {
		this.openId = openId;
		this.name = name;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Written in the order openId, then name; createFromParcel reads in the same order, so
		// changing one side alone swaps the fields.
		out.writeString(openId);
		out.writeString(name);
	}

	public static final Parcelable.Creator<Friend> CREATOR = new Parcelable.Creator<Friend>() {
		@Override
		public Friend createFromParcel(Parcel in) {
			// Java evaluates arguments left to right, so the first string read is the openId.
			return new Friend(in.readString(), in.readString());
		}

		@Override
		public Friend[] newArray(int size) {
			return new Friend[size];
		}
	};
}
