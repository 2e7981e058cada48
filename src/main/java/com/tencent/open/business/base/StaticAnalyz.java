package com.tencent.open.business.base;

import android.os.Bundle;

import com.tencent.open.appcommon.ChannelSwitch;

/**
 * Statistics: each report carries an action code, where it came from (via) and a value, with the
 * app, account and token last set.
 */
public class StaticAnalyz {

	private static final String REPORT_URL = "https://" + Constants.KEY_HOST_ANALY + "/cgi-bin/report";

	/**
	 * Shared by every report until set again, and null until first set.
	 */
	private static String sOpenId;
	private static String sAccessToken;
	private static String sAppId;
	private static String sUin;

	public static void setOpenID(String openId) {
		sOpenId = openId;
	}

	public static void setAccessToken(String accessToken) {
		sAccessToken = accessToken;
	}

	public static void setAppid(String appId) {
		sAppId = appId;
	}

	public static void setUin(String uin) {
		sUin = uin;
	}

	public static void report(String action, String via, String value) {
		Bundle params = new Bundle();
		params.putString("action", action);
		params.putString("via", via);
		params.putString("value", value);
		params.putString(Constants.PARAM_APP_ID, sAppId);
		params.putString(Constants.PARAM_OPEN_ID, sOpenId);
		params.putString("access_token", sAccessToken);
		params.putString("uin", sUin);
		// Values not yet set go into the Bundle as null.
		ChannelSwitch.request(REPORT_URL, Constants.HTTP_GET, params, null, null, true);
	}

	public static void reportForVia(String action, String via, String value) {
		report(action, via, value);
	}

	/** A step of the login screen; the value is the account's uin. */
	public static void reportForLogin(String action, String via, String uin) {
		report(action, via, uin);
	}
}
