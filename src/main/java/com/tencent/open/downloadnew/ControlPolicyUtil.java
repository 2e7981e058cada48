package com.tencent.open.downloadnew;

/**
 * The words of the download dialogs that the server hands out. This version of the server hands
 * out none, so callers use their own.
 */
public class ControlPolicyUtil {

	/**
	 * Returns no words for any style or tip id.
	 */
	public static String getDialogWords(int dialogStyle, int dialogTipId) {
		return "";
	}
}
