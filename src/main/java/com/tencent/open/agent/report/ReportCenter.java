package com.tencent.open.agent.report;

import android.os.Bundle;

import com.tencent.open.appcommon.ChannelSwitch;
import com.tencent.open.business.base.Constants;

/**
 * Reports each step of an agent's screen (for login: 1 shown, 2 login pressed, 3 done) to the
 * statistics server.
 */
public class ReportCenter {

	private static final String REPORT_URL = "https://" + Constants.KEY_HOST_ANALY + "/cgi-bin/report";

	private static ReportCenter sInstance;

	/**
	 * Made once on first use; synchronized so that two threads get the same instance.
	 */
	public static synchronized ReportCenter getInstance() {
		if (sInstance == null) {
			sInstance = new ReportCenter();
		}
		return sInstance;
	}

	/**
	 * @param type the kind of screen ("5" login)
	 * @param result the step's result, "0" for done
	 * @param overTransfer whether the report may go over the host's transfer channel; else HTTP
	 */
	public void reportVia(String uin, String openId, String appId, String type, String step, String result,
			boolean overTransfer) {
		Bundle params = new Bundle();
		params.putString("uin", uin);
		params.putString(Constants.PARAM_OPEN_ID, openId);
		params.putString(Constants.PARAM_APP_ID, appId);
		params.putString("via", type);
		params.putString("step", step);
		params.putString("result", result);
		// No callback is given, so the report's result is never seen; with no transfer callback,
		// ChannelSwitch sends over HTTP even when overTransfer is true.
		ChannelSwitch.request(REPORT_URL, Constants.HTTP_GET, params, null, null, !overTransfer);
	}
}
