// Stand-in for the host app's account and transfer API: it holds the accounts signed in on the
// host, hands out open-platform tickets for them, carries transfer-channel requests to their server
// over HTTP and keeps the download status that the plug-in reports, for the host to read.
package com.qzonex.app;

import android.os.Handler;
import android.os.Looper;
import android.util.LongSparseArray;

import com.tencent.open.serversetting.ServerSetting;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class QzoneApi {

	public interface AuthCallback {
		void onAuthFinished(int ret, AccountInfo account, A2Ticket ticket);
	}

	public interface UserSigCallback {
		void onGetSigFinished(String openId, long uin, String nickName, String sid);
	}

	public interface TransferCallback {
		void onTransferSuccess(ResponseArgs response, int resultCode);

		void onTransferFailed(int resultCode, String error);
	}

	public static class AccountInfo {
		public String nameAccount;
	}

	public static class A2Ticket {
		public byte[] a2;
		public byte[] skey;
		public byte[] stKey;
		public byte[] vkey;
		public byte[] openid;
		public byte[] openkey;
	}

	public static class LoginUserSig {
		public String nickName;
		public String sid;
	}

	/**
	 * A request for the transfer channel: {@code data} is the whole HTTP request; the stand-in sends it
	 * once, naming the account in a cookie, as the channel knows it.
	 */
	public static class RequestArgs {
		final long uin;
		final byte[] data;
		final int timeout;

		public RequestArgs(long uin, byte[] data, String cmd, boolean compress, int retryCount, int retryFlag,
				long timestamp, int timeout, boolean btlv) {
			this.uin = uin;
			this.data = data;
			this.timeout = timeout;
		}
	}

	/** The transfer channel's answer: {@code data} is the whole HTTP response. */
	public static class ResponseArgs {
		public byte[] data;
	}

	/** Result codes of the stand-in. */
	public static final int RET_NOT_LOGIN = -1;
	public static final int RET_TRANSFER_FAILED = -2;

	private static final LongSparseArray<LoginUserSig> sAccounts = new LongSparseArray<LoginUserSig>();
	private static long sCurrentUin = -1L;
	private static final SecureRandom sRandom = new SecureRandom();
	private static final ExecutorService sNetwork = Executors.newCachedThreadPool();
	private static final Handler sMain = new Handler(Looper.getMainLooper());

	/** The download statuses the plug-in reported, in order: {status, progress}. */
	public static final List<int[]> sDownloadStatuses = new CopyOnWriteArrayList<int[]>();
	/** The last download state the plug-in answered a query with: {state, progress}. */
	public static int[] sQueriedDownload;

	/** Signs an account in on the host and makes it the current one; returns its sid. */
	public static synchronized String login(long uin, String nickName) {
		LoginUserSig sig = new LoginUserSig();
		sig.nickName = nickName;
		sig.sid = hex(random(16));
		sAccounts.put(uin, sig);
		sCurrentUin = uin;
		return sig.sid;
	}

	/** Signs every account out. */
	public static synchronized void logout() {
		sAccounts.clear();
		sCurrentUin = -1L;
	}

	/** The current account; uin -1 and a null sid when none is signed in. */
	public static synchronized void getCurrentUser(UserSigCallback callback) {
		LoginUserSig sig = sAccounts.get(sCurrentUin);
		callback.onGetSigFinished(null, sig == null ? -1L : sCurrentUin, sig == null ? null : sig.nickName,
				sig == null ? null : sig.sid);
	}

	/** The accounts signed in on the host, by uin. */
	public static synchronized LongSparseArray<LoginUserSig> getUserSigList() {
		return sAccounts.clone();
	}

	/** Tickets of the account {@code uin} for the app {@code appid}; ret 0 when that account is signed in. */
	public static void authOpenPlatform(final String uin, final long appid, final AuthCallback callback) {
		final AccountInfo account = new AccountInfo();
		account.nameAccount = uin;
		LoginUserSig sig;
		synchronized (QzoneApi.class) {
			sig = sAccounts.get(parseUin(uin));
		}
		final A2Ticket ticket = sig == null ? null : new A2Ticket();
		if (ticket != null) {
			ticket.a2 = random(32);
			ticket.skey = sig.sid.getBytes();
			ticket.stKey = random(16);
			ticket.vkey = sig.sid.getBytes();
			ticket.openid = hex(md5(uin + ":" + appid)).toUpperCase().getBytes();
			ticket.openkey = hex(random(16)).getBytes();
		}
		sMain.post(new Runnable() {
			@Override
			public void run() {
				callback.onAuthFinished(ticket == null ? RET_NOT_LOGIN : 0, account, ticket);
			}
		});
	}

	/** Carries the HTTP request to the server of its Host, in the chosen server environment. */
	public static void sendRequest(final RequestArgs args, final TransferCallback callback) {
		sNetwork.execute(new Runnable() {
			@Override
			public void run() {
				final ResponseArgs response = new ResponseArgs();
				String error = null;
				try {
					response.data = transfer(args);
				} catch (Exception e) {
					error = String.valueOf(e);
				}
				final String failure = error;
				sMain.post(new Runnable() {
					@Override
					public void run() {
						if (failure == null) {
							callback.onTransferSuccess(response, 0);
						} else {
							callback.onTransferFailed(RET_TRANSFER_FAILED, failure);
						}
					}
				});
			}
		});
	}

	public static void onDownloadStatusChanged(int status, int progress) {
		sDownloadStatuses.add(new int[] { status, progress });
	}

	public static void onQueryDownloadFinished(int state, int progress) {
		sQueriedDownload = new int[] { state, progress };
	}

	private static byte[] transfer(RequestArgs args) throws Exception {
		String request = new String(args.data, "UTF-8");
		int headerEnd = request.indexOf("\r\n\r\n");
		String[] lines = request.substring(0, headerEnd).split("\r\n");
		String[] requestLine = lines[0].split(" ");
		String host = null;
		for (String line : lines) {
			if (line.regionMatches(true, 0, "Host:", 0, 5)) {
				host = line.substring(5).trim();
			}
		}
		String url = ServerSetting.getInstance().getEnvUrl("https://" + host + requestLine[1]);
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(args.timeout);
		conn.setReadTimeout(args.timeout);
		conn.setRequestMethod(requestLine[0]);
		for (int i = 1; i < lines.length; i++) {
			int colon = lines[i].indexOf(':');
			String name = lines[i].substring(0, colon).trim();
			if (!name.equalsIgnoreCase("Host") && !name.equalsIgnoreCase("Content-Length")) {
				conn.setRequestProperty(name, lines[i].substring(colon + 1).trim());
			}
		}
		conn.setRequestProperty("Cookie", "uin=" + args.uin);
		byte[] body = request.substring(headerEnd + 4).getBytes("UTF-8");
		if (body.length > 0) {
			conn.setDoOutput(true);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
		}
		ByteArrayOutputStream response = new ByteArrayOutputStream();
		response.write(("HTTP/1.1 " + conn.getResponseCode() + " " + conn.getResponseMessage() + "\r\n").getBytes("UTF-8"));
		for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
			if (header.getKey() != null) {
				for (String value : header.getValue()) {
					response.write((header.getKey() + ": " + value + "\r\n").getBytes("UTF-8"));
				}
			}
		}
		response.write("\r\n".getBytes("UTF-8"));
		InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
		if (in != null) {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1;) {
				response.write(buf, 0, n);
			}
			in.close();
		}
		conn.disconnect();
		return response.toByteArray();
	}

	private static long parseUin(String uin) {
		try {
			return Long.parseLong(uin);
		} catch (NumberFormatException e) {
			return -1L;
		}
	}

	private static byte[] random(int size) {
		byte[] bytes = new byte[size];
		sRandom.nextBytes(bytes);
		return bytes;
	}

	private static byte[] md5(String text) {
		try {
			return MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
