/*
 * Supplies the Apache HTTP client with TLS sockets from its own SSLContext, whose trust checks
 * come from MyX509TrustManager rather than from the truststore given to the superclass. The
 * constructor builds that trust manager and context once. The createSocket variants and
 * connectSocket then take sockets from the resulting factory and run the inherited hostname
 * verifier on each before returning it. MyX509TrustManager takes the first X509TrustManager found,
 * from a JKS keystore loaded from a file or from the platform default factory, and forwards every
 * check to it.
 */
package com.tencent.open.base.http;

import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.scheme.HostNameResolver;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 用于HTTPS请求的Socket工厂类,重写createSocket和connectSocket。
 */
public class MySSLSocketFactory extends SSLSocketFactory {

	private final SSLContext sslcontext = SSLContext.getInstance("TLS");

	private final javax.net.ssl.SSLSocketFactory socketfactory;

	private final HostNameResolver nameResolver = null;

	public MySSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException,
			KeyManagementException, KeyStoreException, UnrecoverableKeyException {
		
		super(truststore);
		TrustManager tm = null;
		try {
			tm = new MyX509TrustManager();
		} catch (Exception e) {
			Log.e("MySSLSocketFactory", e.getMessage());
		}
		
		// Initialized once here; every socket created through socketfactory uses this trust
		// manager.
		sslcontext.init(null, new TrustManager[] { tm }, null);

		socketfactory = sslcontext.getSocketFactory();

	}

	/**
	 * 创建SOcket
	 */
	@Override
	public Socket createSocket() throws IOException {
		SSLSocket socket = (SSLSocket) socketfactory.createSocket();
		return socket;
	}

	/**
	 * 建立连接
	 */
	@Override
	public Socket connectSocket(Socket sock, String host, int port,
			InetAddress localAddress, int localPort, HttpParams params)
			throws IOException {

		if (host == null) {
			throw new IllegalArgumentException(
					"Target host may not be null.");
		}
		if (params == null) {
			throw new IllegalArgumentException(
					"Parameters may not be null.");
		}

		// A socket passed in is reused and must already be an SSLSocket, otherwise the cast throws
		// ClassCastException.
		SSLSocket sslsock = (SSLSocket) ((sock != null) ? sock
				: createSocket());

		// Binds only when a local address or a positive port is requested; a negative port becomes
		// 0 so the system picks one, and a null address with port 0 skips binding.
		if ((localAddress != null) || (localPort > 0)) {

			// we need to bind explicitly
			if (localPort < 0)
				localPort = 0; // indicates "any"

			InetSocketAddress isa = new InetSocketAddress(localAddress,
					localPort);
			sslsock.bind(isa);
		}

		// Both timeouts come from the client's HttpParams: the connection timeout limits connect,
		// while the read timeout is applied only after the connection is made.
		int connTimeout = HttpConnectionParams.getConnectionTimeout(params);
		int soTimeout = HttpConnectionParams.getSoTimeout(params);

		InetSocketAddress remoteAddress;
		if (nameResolver != null)
			remoteAddress = new InetSocketAddress(nameResolver.resolve(host),
					port);
		else
			remoteAddress = new InetSocketAddress(host, port);

		sslsock.connect(remoteAddress, connTimeout);

		sslsock.setSoTimeout(soTimeout);
		// Verification happens after connect, and a mismatch closes the socket before the
		// IOException propagates.
		verifyHostname(host, sslsock);
		return sslsock;

	}

	/**
	 * 创建Socket
	 */
	@Override
	public Socket createSocket(Socket socket, String host, int port,
			boolean autoClose) throws IOException, UnknownHostException {
		SSLSocket sslsocket = null;
		// -1 means no port was given, so the HTTPS default 443 is used.
		if (port == -1) {
			sslsocket = (SSLSocket) socketfactory.createSocket(socket, host,
					443, autoClose);
		} else {
			sslsocket = (SSLSocket) socketfactory.createSocket(socket, host,
					port, autoClose);
		}
		verifyHostname(host, sslsocket);
		return sslsocket;
	}

	/**
	 * Closing on failure keeps a socket that failed verification from being returned open; an
	 * error while closing is ignored so the original IOException is the one rethrown.
	 */
	private void verifyHostname(String host, SSLSocket sslsock) throws IOException {
		try {
			getHostnameVerifier().verify(host, sslsock);
		} catch (IOException e) {
			try {
				sslsock.close();
			} catch (Exception ignored) {
			}
			throw e;
		}
	}

	/**
	 * 重写X509TrustManager类
	 */
	public class MyX509TrustManager implements X509TrustManager {
		X509TrustManager sunJSSEX509TrustManager;

		MyX509TrustManager() throws Exception {
			// create a "default" JSSE X509TrustManager.

			KeyStore ks = null;
			try {
				// If a JKS keystore is unavailable on the platform, ks stays null and the default
				// trust store branch below is used.
				ks = KeyStore.getInstance("JKS");
			} catch (Exception e) {

			}

			TrustManager tms[] = null;

			if (ks != null) {
				// A missing or unreadable file throws out of this constructor, and
				// MySSLSocketFactory catches and logs it.
				ks.load(new FileInputStream("trustedCerts"), // File选项填项目的相对路径
						"passphrase".toCharArray());

				TrustManagerFactory tmf = TrustManagerFactory.getInstance(
						"SunX509", "SunJSSE");
				tmf.init(ks);

				tms = tmf.getTrustManagers();
			} else {
				TrustManagerFactory tmf = TrustManagerFactory
						.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				// A null KeyStore makes the factory use the platform's default trusted
				// certificates.
				tmf.init((KeyStore) null);
				tms = tmf.getTrustManagers();
			}

			/*
			 * Iterate over the returned trustmanagers, look for an instance of
			 * X509TrustManager. If found, use that as our
			 * "default" trust manager.
			 */
			for (int i = 0; i < tms.length; i++) {
				if (tms[i] instanceof X509TrustManager) {
					sunJSSEX509TrustManager = (X509TrustManager) tms[i];
					return;
				}
			}

			/*
			 * No X509TrustManager found, so the constructor fails.
			 */
			throw new Exception("Couldn't initialize");
		}

		/**
		 * Delegate to the default trust manager.
		 */
		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType)
				throws CertificateException {
			sunJSSEX509TrustManager.checkClientTrusted(chain, authType);

		}

		/**
		 * Delegate to the default trust manager.
		 */
		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType)
				throws CertificateException {

			sunJSSEX509TrustManager.checkServerTrusted(chain, authType);

		}

		/**
		 * Merely pass this through.
		 */
		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return sunJSSEX509TrustManager.getAcceptedIssuers();
		}

	}
}
