package com.tencent.open;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.tencent.component.plugin.PluginActivity;
import com.tencent.open.adapter.CommonDataAdapter;
import com.tencent.open.business.base.Constants;
import com.tencent.open.serversetting.OpensdkPreference;
import com.tencent.open.serversetting.ServerSetting;

import com.tencent.open.base.http.HttpCgiAsyncTask;
import com.tencent.open.base.http.HttpWnsChannelService;

import appcenter.AppCenterServer;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Runs the main looper until a condition holds, for work that answers from other threads. */
public class Loopers {

	/** Gives CommonDataAdapter the host's and the plug-in's contexts, as the plug-in's start does. */
	public static void giveContexts() {
		CommonDataAdapter.getInstance().setQzContext(RuntimeEnvironment.getApplication());
		CommonDataAdapter.getInstance().setPluginContext(RuntimeEnvironment.getApplication());
	}

	/** Gives the contexts and starts the app-centre server stand-in as the test environment. */
	public static AppCenterServer startServer() throws Exception {
		giveContexts();
		// Port 0 lets the server take a free port; its address is written into the preferences
		// below.
		AppCenterServer server = new AppCenterServer(0);
		server.start();
		// commit, not apply, writes synchronously, so the test environment is in place before the
		// first request reads it.
		OpensdkPreference.getGlobalPreference(RuntimeEnvironment.getApplication(), Constants.KEY_OPEN_SETTING).edit()
				.putInt(Constants.KEY_OPEN_ENV, ServerSetting.ENVIRONMENT_TEST)
				.putString(ServerSetting.KEY_TEST_SERVER, server.getAddress()).commit();
		return server;
	}

	/**
	 * Lets the requests still under way (such as the recent-apps fetches, which the task thread
	 * waits for one by one) run to their end, so that none waits on a later test: until the server
	 * has had no call for a second.
	 */
	public static void drain(AppCenterServer server) throws Exception {
		int calls;
		// At least one second always passes, even when nothing is under way; each round runs the
		// main looper so callbacks posted back can finish.
		do {
			calls = server.getCalls().size();
			Thread.sleep(1000);
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		} while (server.getCalls().size() != calls);
	}

	/** key_params as the agent hands them to its screens: the app's, with the account's key, and NAME, VALUE, ... */
	public static Intent keyParams(long uin, String appId, String sid, String... entries) {
		Bundle params = new Bundle();
		params.putString("oauth_consumer_key", appId);
		params.putString("hopenid", AppCenterServer.openid(uin, appId));
		params.putString("keytype", "512");
		params.putString("encrytoken", sid);
		// entries come in name, value pairs; an odd count makes entries[i + 1] throw
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < entries.length; i += 2) {
			params.putString(entries[i], entries[i + 1]);
		}
		return new Intent().putExtra("key_params", params);
	}

	/** The host's plug-in activity showing a PluginFragment class with the given extras. */
	public static PluginActivity show(Class<?> fragment, Intent extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PluginActivity.class).putExtras(extras)
				.putExtra(PluginActivity.EXTRA_FRAGMENT, fragment.getName());
		// setup() takes the activity through create, start and resume, so the fragment is shown on
		// return.
		return Robolectric.buildActivity(PluginActivity.class, intent).setup().get();
	}

	/**
	 * Polls the condition every 20 ms, running the main looper between polls, and throws
	 * AssertionError after 10 seconds; a condition already true returns at once.
	 */
	public static void idleUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Keeps the reply or exception that a request's callback receives. */
	public static class Answer implements HttpCgiAsyncTask.Callback, HttpWnsChannelService.Callback {
		/**
		 * volatile because the callback may run on another thread while await polls on the test
		 * thread.
		 */
		public volatile Object value;

		@Override
		public void onResult(JSONObject result) {
			value = result;
		}

		@Override
		public void onException(Exception e) {
			value = e;
		}

		public Object await() throws Exception {
			// A null reply from onResult never ends the wait, so it times out.
			idleUntil(() -> value != null);
			return value;
		}
	}
}
