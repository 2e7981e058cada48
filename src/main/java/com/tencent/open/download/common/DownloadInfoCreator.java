/*
 * Rebuilds a DownloadInfo from a Parcel by reading its strings, ints, longs and notice Intent one
 * by one in a fixed order.
 */
package com.tencent.open.download.common;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads a DownloadInfo back in the order writeToParcel wrote it.
 */
public class DownloadInfoCreator implements Parcelable.Creator<DownloadInfo> {

	@Override
	public DownloadInfo createFromParcel(Parcel in) {
		// A Parcel keeps no field names, so reading one field early or late shifts every later
		// value into the wrong field and type; the order must change together with writeToParcel.
		DownloadInfo info = new DownloadInfo();
		info.appId = in.readString();
		info.urlStr = in.readString();
		info.packageName = in.readString();
		info.networkType = in.readInt();
		info.pushTitle = in.readString();
		info.sendTime = in.readString();
		info.pushType = in.readInt();
		info.fileSize = in.readLong();
		info.createTime = in.readLong();
		info.contentKey = in.readString();
		info.urlPatch = in.readString();
		info.downloadType = in.readInt();
		info.filePath = in.readString();
		// Intent's class loader lets the Parcel find the class it rebuilds.
		info.noticeIntent = in.readParcelable(Intent.class.getClassLoader());
		info.phonyPercent = in.readInt();
		info.state = in.readInt();
		info.progress = in.readInt();
		info.curCompleteSize = in.readLong();
		info.sourceTag = in.readString();
		info.sourceName = in.readString();
		info.subContent = in.readString();
		return info;
	}

	@Override
	public DownloadInfo[] newArray(int size) {
		// Used when an array of DownloadInfo is read from a Parcel; its slots start null.
		return new DownloadInfo[size];
	}
}
