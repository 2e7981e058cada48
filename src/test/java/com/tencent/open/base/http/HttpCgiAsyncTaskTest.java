package com.tencent.open.base.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tencent.open.Loopers;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class HttpCgiAsyncTaskTest {

	private HttpServer server;
	private String base;
	private volatile String query;

	@Before
	public void setUp() throws IOException {
		Loopers.giveContexts();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/cgi-bin/ok", reply(200, "{\"ret\":0,\"echo\":\"hi\"}"));
		server.createContext("/cgi-bin/bad", reply(200, "<html>busy</html>"));
		server.createContext("/cgi-bin/down", reply(503, "{}"));
		server.start();
		base = "http://localhost:" + server.getAddress().getPort();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private HttpHandler reply(final int status, final String body) {
		return new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				query = exchange.getRequestURI().getRawQuery();
				byte[] bytes = body.getBytes("UTF-8");
				exchange.sendResponseHeaders(status, bytes.length);
				OutputStream out = exchange.getResponseBody();
				out.write(bytes);
				out.close();
			}
		};
	}

	private Object call(String path) throws Exception {
		Bundle params = new Bundle();
		params.putString("openid", "a b");
		Loopers.Answer answer = new Loopers.Answer();
		new HttpCgiAsyncTask(base + path, "GET", answer).execute(params);
		return answer.await();
	}

	@Test
	public void jsonReplyReachesOnResult() throws Exception {
		JSONObject result = (JSONObject) call("/cgi-bin/ok");
		assertEquals("hi", result.getString("echo"));
		assertEquals("openid=a+b", query);
	}

	@Test
	public void replyThatIsNoJsonIsAJsonException() throws Exception {
		assertTrue(call("/cgi-bin/bad") instanceof JSONException);
	}

	@Test
	public void statusOtherThan200IsAnHttpStatusException() throws Exception {
		assertTrue(call("/cgi-bin/down") instanceof HttpBaseUtil.HttpStatusException);
	}

	@Test
	public void noNetworkIsANetworkUnavailableException() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		Shadows.shadowOf(cm).setActiveNetworkInfo(null);
		assertTrue(call("/cgi-bin/ok") instanceof HttpBaseUtil.NetworkUnavailableException);
		assertEquals(null, query);
	}
}
