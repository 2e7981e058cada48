/*
 * Tests that the plug-in, loaded by the host's PluginActivity under Robolectric, prepares its
 * folders and contexts, sends each "to" extra to its screen or closes, and answers the host
 * through its DAO. Each test gets a fresh server from Loopers.startServer in setUp and stops it in
 * tearDown. start builds and sets up the activity and runs pending fragment transactions, so shows
 * can find the screen at once. Some assertions read the shared static QzoneApi.sQueriedDownload,
 * so a test sets it to null before the call it checks.
 */
package com.tencent.open.adapter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.qzonex.app.QzoneApi;
import com.tencent.component.plugin.PluginActivity;
import com.tencent.component.plugin.PluginDAO;
import com.tencent.open.Loopers;
import com.tencent.open.agent.NewAgentActivity;
import com.tencent.open.agent.NewEncryTokenActivity;
import com.tencent.open.agent.TestActivity;
import com.tencent.open.appcommon.Common;
import com.tencent.open.appfeed.AppShieldSettingActivity;
import com.tencent.open.appstore.AppStoreIndexActivity;
import com.tencent.open.appstore.AppStoreSubActivity;
import com.tencent.open.appstore.AppStoreTabActivity;
import com.tencent.open.appstore.WebAppActivity;
import com.tencent.open.base.FragmentUtils;
import com.tencent.open.component.cache.CacheManager;
import com.tencent.open.serversetting.ServerSettingActivity;

import appcenter.AppCenterServer;

import java.io.File;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class ControlPluginTest {

	/**
	 * Made anew for each test; its address is part of the web app URL the DAO reports, and its
	 * reports are polled for the tab's report.
	 */
	private AppCenterServer server;

	@Before
	public void setUp() throws Exception {
		// Also gives CommonDataAdapter both contexts and writes the test environment and this
		// server's address into the global preferences before any plug-in starts.
		server = Loopers.startServer();
	}

	@After
	public void tearDown() {
		// Stopping it here lets the next test's startServer run its own server.
		server.stop();
	}

	/** The host loads the plug-in and shows its fragment with the launch extras. */
	private static PluginActivity start(Intent extras) {
		// The caller's extras go in first and EXTRA_PLUGIN after, so an extra of the same name
		// cannot change which plug-in is loaded.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PluginActivity.class).putExtras(extras)
				.putExtra(PluginActivity.EXTRA_PLUGIN, ControlPlugin.class.getName());
		PluginActivity activity = Robolectric.buildActivity(PluginActivity.class, intent).setup().get();
		// Fragment commits made during setup can still be pending; running them here lets shows
		// see the routed screen without idling the looper.
		activity.getSupportFragmentManager().executePendingTransactions();
		return activity;
	}

	private static boolean shows(PluginActivity activity, Class<?> screen) {
		// Looks the screen up by its class name; null means the route did not show it.
		return FragmentUtils.getFragment(activity, screen.getName()) != null;
	}

	@Test
	public void theStartPreparesThePlugInAndShowsTheScreenItIsAskedFor() {
		// "TO_TEST" must show TestActivity, and the same start must have made the system folder
		// and file cache folder and given CommonDataAdapter the plug-in's context.
		PluginActivity activity = start(new Intent().putExtra("to", "TO_TEST"));
		assertTrue(new File(Common.getSystemFolderPath()).isDirectory());
		assertTrue(CacheManager.getFileCacheDir(activity).isDirectory());
		assertEquals(activity.getPlugin().getContext(), CommonDataAdapter.getInstance().getPluginContext());
		assertTrue(shows(activity, TestActivity.class));
	}

	@Test
	public void eachRouteReachesItsScreen() {
		// Each row is the route, the screen it must show and its APP_URL; a null third entry
		// passes a null APP_URL.
		Object[][] routes = { { "TO_APPSTORE", AppStoreIndexActivity.class, null },
				{ "TO_APPSTORE_SUB", AppStoreSubActivity.class, "sd://qapp_center_myapp.htm" },
				{ "TO_DOWNLOAD_TO_APPDETAIL", AppStoreSubActivity.class, "sd://qapp_center_detail.htm?id=100720601" },
				{ "TO_DETAIL", AppStoreSubActivity.class, null }, { "TO_WEBAPP", WebAppActivity.class, null },
				{ "TO_APPSHIELD", AppShieldSettingActivity.class, null }, { "TO_SERVER_SETTING", ServerSettingActivity.class, null },
				{ "TO_AGENT", NewAgentActivity.class, null }, { "TO_ENCRYTOKEN", NewEncryTokenActivity.class, null } };
		for (Object[] route : routes) {
			// Every route gets the same appid, strUrl and from extras, so no row needs extras of
			// its own.
			PluginActivity activity = start(new Intent().putExtra("to", (String) route[0]).putExtra("APP_URL", (String) route[2])
					.putExtra("appid", "100720601").putExtra("strUrl", "https://appstore.example/webapp/100686848")
					.putExtra("from", AppShieldSettingActivity.FROM_COMMON_SETTING));
			// The route name is the failure message, so a failing row names itself.
			assertTrue((String) route[0], shows(activity, (Class<?>) route[1]));
		}

		// Cleared so the assertion below sees only the query this start makes.
		QzoneApi.sQueriedDownload = null;
		// This route with check_download_status asks the host about app 100003 instead of showing
		// a screen; the test expects the recorded pair {1, 0}.
		start(new Intent().putExtra("to", "TO_DOWNLOAD").putExtra("key_action", "check_download_status").putExtra("appId", "100003"));
		assertArrayEquals(new int[] { 1, 0 }, QzoneApi.sQueriedDownload);

		// TO_FARM must leave the activity open, unlike an unknown route or a start with no "to",
		// which both close it.
		PluginActivity farm = start(new Intent().putExtra("to", "TO_FARM"));
		assertFalse(farm.isFinishing());
		assertTrue(start(new Intent().putExtra("to", "TO_NOWHERE")).isFinishing());
		assertTrue("no \"to\"", start(new Intent().putExtra("appid", "100720601")).isFinishing());
		((ControlFragment) FragmentUtils.getFragment(farm, ControlFragment.class.getName())).onNewIntent(new Intent());
		// Handing the open farm screen's ControlFragment a new intent with no extras must close
		// it.
		assertTrue("a new intent with no extras", farm.isFinishing());
	}

	@Test
	public void theHostTalksToThePlugInThroughItsDao() throws Exception {
		PluginActivity activity = start(new Intent().putExtra("to", "TO_TEST"));
		PluginDAO dao = activity.getPlugin().getDAO();

		// A push bundle: set returns false for it, yet a notification titled with push_title is
		// posted.
		Bundle push = new Bundle();
		push.putString("push_title", "New level");
		push.putString("push_content", "Happy Farm has a new level");
		push.putString("push_url", "https://appstore.example/webapp/100686848");
		assertFalse(dao.set("push", push));
		// The first notification the shadow manager holds is the one this push posted.
		Notification shown = Shadows.shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().get(0);
		assertEquals("New level", Shadows.shadowOf(shown).getContentTitle());

		Bundle query = new Bundle();
		query.putString("appId", "100003");
		QzoneApi.sQueriedDownload = null;
		// The DAO route must make the same download query as the TO_DOWNLOAD start and write
		// key_action into the caller's bundle.
		dao.set("check_download_status", query);
		assertArrayEquals(new int[] { 1, 0 }, QzoneApi.sQueriedDownload);
		assertEquals("check_download_status", query.getString("key_action"));

		start(new Intent().putExtra("to", "TO_WEBAPP").putExtra("strUrl", "https://appstore.example/webapp/100692648"));
		assertEquals("http://" + server.getAddress() + "/webapp/100692648", dao.get("webviewCurrentUrl", null));

		Loopers.show(AppStoreTabActivity.class, new Intent());
		// With the tab screen shown, tab_active must lead to a report that reaches the server
		// later, so the test polls the server's reports until one has that via and action "100".
		dao.set("tab_active", null);
		Loopers.idleUntil(() -> {
			for (Map<String, String> report : server.getReports()) {
				if ("ANDROIDQZ.STORE.ASSISTANT.STORE.NORMAL".equals(report.get("via")) && "100".equals(report.get("action"))) {
					return true;
				}
			}
			return false;
		});
		// Any other key still gives a non-null answer.
		assertNotNull(dao.get("anything else", null));
	}
}
