package com.tencent.open.downloadnew;

/**
 * Keys of the Bundle that asks for a download.
 */
public class DownloadConstants {

	/** Where the download was asked from, as statistics name it. */
	public static final String PARAM_VIA = "via";
	/** Whether a patch to the installed package may be downloaded instead of the package. */
	public static final String PARAM_PATCH_UPDATE = "patchUpdate";
	public static final String PARAM_ACTIONCODE = "actionCode";
	/** The version code the download brings. */
	public static final String PARAM_TASK_VERSION = "taskVersion";
	/**
	 * Mapped through ServerSetting.getEnvUrl before the download is built.
	 */
	public static final String PARAM_URL = "url";
}
