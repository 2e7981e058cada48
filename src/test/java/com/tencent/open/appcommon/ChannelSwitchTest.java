/*
 * Exercises ChannelSwitch.request, which chooses how to send a request. With no account signed in,
 * the reply comes back through the cgi answer over plain HTTP; with an account, it comes through
 * the wns answer over the transfer channel. Both paths end at the local server, whose recorded
 * reports the tests inspect. request() waits until either answer has a value, so each test checks
 * which one was filled.
 */
package com.tencent.open.appcommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.qzonex.app.QzoneApi;
import com.tencent.open.Loopers;
import com.tencent.open.business.base.Constants;
import com.tencent.open.serversetting.OpensdkPreference;
import com.tencent.open.serversetting.ServerSetting;

import appcenter.AppCenterServer;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChannelSwitchTest {

	/**
	 * The address the request is made to; the reports show it reaching the local server.
	 */
	private static final String URL = "https://analy.qq.com/cgi-bin/report";

	private AppCenterServer server;
	/**
	 * Filled with the reply when the request goes over plain HTTP; wns is filled when it goes over
	 * the transfer channel.
	 */
	private final Loopers.Answer cgi = new Loopers.Answer();
	private final Loopers.Answer wns = new Loopers.Answer();

	@Before
	public void setUp() throws Exception {
		server = Loopers.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
		QzoneApi.logout();
	}

	private void request() throws Exception {
		Bundle params = new Bundle();
		params.putString("action", "100");
		// Setting the cache flag lets the signed-in test check that the transfer channel leaves it
		// out of what it sends.
		params.putString(Constants.PARAM_NEED_CACHE, "1");
		ChannelSwitch.request(URL, "POST", params, cgi, wns, false);
		// Returns as soon as either channel has answered; which one answered is left for the test
		// to assert.
		Loopers.idleUntil(() -> cgi.value != null || wns.value != null);
	}

	@Test
	public void withoutAnAccountTheRequestGoesOverHttp() throws Exception {
		request();
		assertTrue(cgi.value instanceof JSONObject);
		assertEquals("100", server.getReports().get(0).get("action"));
	}

	@Test
	public void aSignedInAccountsRequestGoesOverTheTransferChannelAndIsReported() throws Exception {
		QzoneApi.login(10001L, "alice");
		request();
		// A ret of 0 in the transferred reply marks success.
		assertEquals(0, ((JSONObject) wns.value).getInt("ret"));
		Map<String, String> sent = server.getReports().get(0);
		assertEquals("100", sent.get("action"));
		assertFalse(sent.containsKey(Constants.PARAM_NEED_CACHE));
		// The channel's own quality report is sent after the reply, so the test waits for a second
		// report before reading it.
		Loopers.idleUntil(() -> server.getReports().size() == 2);
		Map<String, String> quality = server.getReports().get(1);
		assertEquals("report", quality.get("cmd"));
		assertEquals("0", quality.get("ret"));
		assertEquals("10001", quality.get("uin"));
		assertTrue(server.getCalls().contains("/cgi-bin/cgireport"));
	}

	@Test
	public void aTransferredReplyWhoseBodyHasABlankLineIsReadWhole() throws Exception {
		// Binds to port 0 so the system picks a free port, then serves JSON containing CRLF CRLF,
		// the same sequence that ends HTTP headers, so msg is read only if the reply is taken in
		// full.
		HttpServer own = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		own.createContext("/", exchange -> {
			byte[] body = "{\"ret\":0,\r\n\r\n\"msg\":\"whole\"}".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		own.start();
		// Points the transfer channel at this server through the test-server setting instead of
		// the shared local one.
		OpensdkPreference.getGlobalPreference(RuntimeEnvironment.getApplication(), Constants.KEY_OPEN_SETTING).edit()
				.putString(ServerSetting.KEY_TEST_SERVER, "127.0.0.1:" + own.getAddress().getPort()).commit();
		QzoneApi.login(10001L, "alice");
		try {
			request();
		} finally {
			// Stopped in finally so a failed request does not leave the server bound to its port.
			own.stop(0);
		}
		assertEquals("whole", ((JSONObject) wns.value).getString("msg"));
	}
}
