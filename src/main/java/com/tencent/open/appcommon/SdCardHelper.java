package com.tencent.open.appcommon;

import android.os.Environment;

/**
 * The external storage that downloads go to.
 */
public class SdCardHelper {

	/**
	 * Only a read-write mount counts; a read-only mount gives false.
	 */
	public static boolean isSdCardMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
