package com.tencent.open.appcommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.qzonex.app.QzoneApi;
import com.tencent.open.Loopers;
import com.tencent.open.business.base.Constants;

import appcenter.AppCenterServer;

import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelSwitchTest {

	private static final String URL = "https://analy.qq.com/cgi-bin/report";

	private AppCenterServer server;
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
		params.putString(Constants.PARAM_NEED_CACHE, "1");
		ChannelSwitch.request(URL, "POST", params, cgi, wns, false);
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
		assertEquals(0, ((JSONObject) wns.value).getInt("ret"));
		Map<String, String> sent = server.getReports().get(0);
		assertEquals("100", sent.get("action"));
		assertFalse(sent.containsKey(Constants.PARAM_NEED_CACHE));
		Loopers.idleUntil(() -> server.getReports().size() == 2);
		Map<String, String> quality = server.getReports().get(1);
		assertEquals("report", quality.get("cmd"));
		assertEquals("0", quality.get("ret"));
		assertEquals("10001", quality.get("uin"));
		assertTrue(server.getCalls().contains("/cgi-bin/cgireport"));
	}
}
