// Replacement for the download engine's outside code: told why a download failed.
package com.tencent.download;

public interface DownloadErrorListener {

	void onDownloadError(String url, int httpStatus, String message);
}
