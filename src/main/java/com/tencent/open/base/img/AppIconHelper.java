package com.tencent.open.base.img;

/**
 * App icons on the image host, kept by app: the last eight digits of the appid, two by two, then
 * the appid and the size, e.g. ".../00/68/68/48/100686848_75_m.png".
 */
public class AppIconHelper {

	/** @param format the URL with five %s (four folders and the appid) and a %d (the size) */
	public static String getAppIconUrl(String format, String appId, int size) {
		// The appid is padded with zeros to eight digits, or cut to its last eight: "100686848"
		// gives 00/68/68/48.
		String digits = "00000000" + appId;
		digits = digits.substring(digits.length() - 8);
		return String.format(format, digits.substring(0, 2), digits.substring(2, 4), digits.substring(4, 6),
				digits.substring(6, 8), appId, size);
	}
}
