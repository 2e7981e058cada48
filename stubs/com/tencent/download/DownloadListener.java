// Replacement for the download engine's outside code: told each change of a download's progress.
package com.tencent.download;

public interface DownloadListener {

	void onProcessChanged(String url, DownloadProcess process);
}
