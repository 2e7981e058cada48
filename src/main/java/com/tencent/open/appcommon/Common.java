package com.tencent.open.appcommon;

import com.tencent.open.adapter.CommonDataAdapter;

import java.io.File;

/**
 * The app centre's system folder, which holds its local web pages, and the online base of the same
 * pages; a page named "sd://NAME" is the local one when it is there, else the online one.
 */
public class Common {

	private static final String SD_SCHEME = "sd://";
	private static final String ONLINE_PAGES_URL = "https://appstore.example/qapp";

	public static void initSystemFolder() {
		new File(getSystemFolderPath()).mkdirs();
	}

	/** The local folder of the web pages. */
	public static String getSystemFolderPath() {
		return new File(CommonDataAdapter.getInstance().getContext().getFilesDir(), "qapp").getAbsolutePath();
	}

	/** The online base URL of the web pages. */
	public static String getOnlinePagesUrl() {
		return ONLINE_PAGES_URL;
	}

	/** The URL of a page: "sd://NAME?QUERY" resolved, any other URL as it is. */
	public static String getPageUrl(String url) {
		if (!url.startsWith(SD_SCHEME)) {
			return url;
		}
		String page = url.substring(SD_SCHEME.length());
		int query = page.indexOf('?');
		// Only the part before '?' must exist as a file: "a.html?x=1" checks for "a.html". The
		// query stays in the returned URL.
		File local = new File(getSystemFolderPath(), query < 0 ? page : page.substring(0, query));
		return local.exists() ? "file:///" + getSystemFolderPath() + "/" + page : ONLINE_PAGES_URL + "/" + page;
	}
}
