package com.tencent.open.business.cgireport;

import android.os.Bundle;
import android.os.SystemClock;

import com.tencent.open.appcommon.ChannelSwitch;
import com.tencent.open.business.base.Constants;

/**
 * Reports the quality of each CGI call made over the host's transfer channel: how long it took, the
 * sizes sent and received, and its result code.
 */
public class ReportManager {

	private static final String REPORT_URL = "https://" + Constants.KEY_HOST_ANALY + "/cgi-bin/cgireport";

	private static ReportManager sInstance;

	/**
	 * Created on first use, under the class lock.
	 */
	public static synchronized ReportManager getInstance() {
		if (sInstance == null) {
			sInstance = new ReportManager();
		}
		return sInstance;
	}

	/**
	 * startTime must be a SystemClock.elapsedRealtime() value; cost is the milliseconds since
	 * then.
	 */
	public void report(String cmd, long startTime, int requestSize, int responseSize, int resultCode, long uin,
			String msg, String extra) {
		Bundle params = new Bundle();
		params.putString("cmd", cmd);
		params.putLong("cost", SystemClock.elapsedRealtime() - startTime);
		params.putInt("reqsize", requestSize);
		params.putInt("rspsize", responseSize);
		params.putInt("ret", resultCode);
		params.putLong("uin", uin);
		params.putString("msg", msg);
		params.putString("extra", extra);
		ChannelSwitch.request(REPORT_URL, Constants.HTTP_GET, params, null, null, true);
	}
}
