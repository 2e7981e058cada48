// Replacement for the download engine's outside code: the setting of one download.
package com.tencent.download;

public class SingleSetting {

	/** The download is a patch to the installed package rather than the whole package. */
	public boolean isPatchUpdate;
}
