package com.tencent.open.business.base;

/**
 * Statistics of downloads: a download started ("200", from its source), finished ("300") and
 * installed ("310").
 */
public class ReportUtil {

	public static void reportDownloadStart(String sourceName, String contentKey, String appId, String sourceTag) {
		// The via is sourceName and sourceTag joined by a dot: "a" and "b" give "a.b".
		StaticAnalyz.report("200", sourceName + "." + sourceTag, appId);
	}

	public static void reportAction(String action, String contentKey, String appId) {
		StaticAnalyz.report(action, contentKey, appId);
	}
}
