// Replacement for the download engine's outside code: the progress of one URL's download.
package com.tencent.download;

public class DownloadProcess {

	public static final int STATE_WAITING = 0;
	public static final int STATE_DOWNLOADING = 1;
	public static final int STATE_PAUSED = 2;
	public static final int STATE_COMPLETED = 3;
	public static final int STATE_FAILED = 4;

	public volatile String localFilePath;
	public volatile int state;
	public volatile long hasDownSize;
	public volatile long totalSize;
}
