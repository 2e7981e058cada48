// Replacement for the update checker's outside code: what the server says of one package's update.
package com.tencent.apkupdate.logic.data;

public class ApkUpdateDetail {

	public String packageName;
	/** 0: no update; 1: update elsewhere (through the app store); any other: download {@link #url}. */
	public int updatemethod;
	public int versioncode;
	public String url;
}
