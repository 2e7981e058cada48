// Replacement for the download engine's outside code: downloads URLs over HTTP into the root path
// on worker threads, keeps each URL's progress and state, pauses, resumes (with a byte range) and
// cancels, and tells its listeners.
package com.tencent.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadSDK {

	/** What start answers. */
	public static final int START_OK = 0;
	public static final int START_NO_NETWORK = 2;
	public static final int START_BAD_URL = 6;

	private static final DownloadSetting sSetting = new DownloadSetting();
	private static final Map<String, DownloadProcess> sProcesses = new ConcurrentHashMap<String, DownloadProcess>();
	/** The URLs whose download is to stop: paused (false) or cancelled (true). */
	private static final Map<String, Boolean> sStops = new ConcurrentHashMap<String, Boolean>();
	private static final List<DownloadListener> sListeners = new CopyOnWriteArrayList<DownloadListener>();
	private static volatile DownloadErrorListener sErrorListener;
	private static volatile Context sContext;
	private static ExecutorService sWorkers;

	public static void register(Context context) {
		sContext = context.getApplicationContext();
	}

	public static void addListener(DownloadListener listener) {
		sListeners.add(listener);
	}

	public static void setDownloadErrorListener(DownloadErrorListener listener) {
		sErrorListener = listener;
	}

	public static DownloadSetting getSetting() {
		return sSetting;
	}

	public static DownloadProcess getDownloadProcess(String url) {
		return url == null ? null : sProcesses.get(url);
	}

	/** Starts, or resumes, the download of the URL. */
	public static synchronized int start(final String url, String fileName, SingleSetting setting) {
		if (url == null || !url.startsWith("http")) {
			return START_BAD_URL;
		}
		ConnectivityManager connectivity = (ConnectivityManager) sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		if (network == null || !network.isConnected()
				|| DownloadSetting.sWifiOnly && network.getType() != ConnectivityManager.TYPE_WIFI) {
			return START_NO_NETWORK;
		}
		DownloadProcess process = sProcesses.get(url);
		if (process == null) {
			process = new DownloadProcess();
			String name = fileName != null ? fileName : url.substring(url.lastIndexOf('/') + 1);
			process.localFilePath = new File(DownloadSetting.sRootPath, name).getAbsolutePath();
			sProcesses.put(url, process);
		} else if (process.state == DownloadProcess.STATE_WAITING || process.state == DownloadProcess.STATE_DOWNLOADING
				|| process.state == DownloadProcess.STATE_COMPLETED) {
			return START_OK;
		}
		sStops.remove(url);
		change(url, process, DownloadProcess.STATE_WAITING);
		if (sWorkers == null) {
			sWorkers = Executors.newFixedThreadPool(Math.max(1, DownloadSetting.sMaxTask));
		}
		final DownloadProcess started = process;
		sWorkers.execute(new Runnable() {
			@Override
			public void run() {
				download(url, started);
			}
		});
		return START_OK;
	}

	public static void pause(String url) {
		if (sProcesses.containsKey(url)) {
			sStops.put(url, false);
		}
	}

	/** Stops the download and deletes its file. */
	public static void cancel(String url) {
		DownloadProcess process = url == null ? null : sProcesses.remove(url);
		if (process != null) {
			sStops.put(url, true);
			new File(process.localFilePath).delete();
		}
	}

	private static void download(String url, DownloadProcess process) {
		int tries = 0;
		while (true) {
			try {
				fetch(url, process);
				return;
			} catch (IOException e) {
				if (sStops.containsKey(url) || ++tries > DownloadSetting.sRetryCount) {
					change(url, process, DownloadProcess.STATE_FAILED);
					DownloadErrorListener listener = sErrorListener;
					if (listener != null) {
						listener.onDownloadError(url, e instanceof HttpStatusException ? ((HttpStatusException) e).status : 0,
								String.valueOf(e.getMessage()));
					}
					return;
				}
			}
		}
	}

	private static void fetch(String url, DownloadProcess process) throws IOException {
		File file = new File(process.localFilePath);
		file.getParentFile().mkdirs();
		long have = file.exists() ? file.length() : 0;
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		if (have > 0) {
			conn.setRequestProperty("Range", "bytes=" + have + "-");
		}
		int status = conn.getResponseCode();
		if (status != HttpURLConnection.HTTP_OK && status != HttpURLConnection.HTTP_PARTIAL) {
			conn.disconnect();
			throw new HttpStatusException(status);
		}
		boolean resumed = status == HttpURLConnection.HTTP_PARTIAL;
		process.hasDownSize = resumed ? have : 0;
		process.totalSize = process.hasDownSize + conn.getContentLengthLong();
		change(url, process, DownloadProcess.STATE_DOWNLOADING);
		InputStream in = conn.getInputStream();
		OutputStream out = new FileOutputStream(file, resumed);
		try {
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) {
				Boolean cancelled = sStops.get(url);
				if (cancelled != null) {
					if (!cancelled) {
						change(url, process, DownloadProcess.STATE_PAUSED);
					}
					return;
				}
				out.write(buf, 0, n);
				process.hasDownSize += n;
				change(url, process, DownloadProcess.STATE_DOWNLOADING);
			}
		} finally {
			out.close();
			in.close();
			conn.disconnect();
		}
		change(url, process, DownloadProcess.STATE_COMPLETED);
	}

	private static void change(String url, DownloadProcess process, int state) {
		process.state = state;
		for (DownloadListener listener : sListeners) {
			listener.onProcessChanged(url, process);
		}
	}

	private static class HttpStatusException extends IOException {
		final int status;

		HttpStatusException(int status) {
			super("HTTP " + status);
			this.status = status;
		}
	}
}
