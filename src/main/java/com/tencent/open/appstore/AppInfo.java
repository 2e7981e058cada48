package com.tencent.open.appstore;

import org.json.JSONObject;

/**
 * A recently used app, read from the app's JSON, which it keeps as it was given.
 */
public class AppInfo {

	public String appId;
	public String appName;
	/** Empty for a web app. */
	public String packageName;
	public String url;
	public int appType;
	/** Recommended by the server rather than used; stored as true or as the string "false". */
	public boolean isRecom;
	public String infoJson;

	public AppInfo(JSONObject json) {
		// Missing fields give "" from optString and 0 from optInt.
		appId = json.optString("id");
		appName = json.optString("name");
		packageName = json.optString("pName");
		url = json.optString("url");
		appType = json.optInt("appType");
		// A missing or unreadable value gives false.
		isRecom = json.optBoolean("isRecom");
		// Holds every field of the JSON, including ones not read here.
		infoJson = json.toString();
	}

	@Override
	public String toString() {
		return infoJson;
	}
}
