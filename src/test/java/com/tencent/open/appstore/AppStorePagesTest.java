/*
 * Checks the app store's web-page screens against the local app-center server. The index, detail
 * and web-app screens are expected to load their pages from that server, whose base path for pages
 * is kept in pages. A goUrl link taken from the served index page opens the page it names. A push
 * message becomes a system notification. The title bar's menu lists the server's recent apps plus
 * fixed rows. top and loaded read the fragment a PluginActivity hosts and the last URL its WebView
 * loaded, and openMenu clicks the title button and returns the list of the newest popup.
 */
package com.tencent.open.appstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.qzonex.app.QzoneApi;
import com.tencent.component.plugin.PluginActivity;
import com.tencent.component.utils.event.EventCenter;
import com.tencent.open.Loopers;
import com.tencent.open.R;
import com.tencent.open.adapter.CommonDataAdapter;
import com.tencent.open.appcommon.AppClient;
import com.tencent.open.appcommon.js.BaseJsCallBack;

import appcenter.AppCenterServer;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class AppStorePagesTest {

	private AppCenterServer server;
	private String pages;

	@Before
	public void setUp() throws Exception {
		server = Loopers.startServer();
		// Base URL of the pages served by the local server, which every expected page URL below
		// starts with.
		pages = "http://" + server.getAddress() + "/qapp/";
		// The host's sign-in empties the recent apps that another account left.
		EventCenter.instance.post("login", 4, null);
	}

	@After
	public void tearDown() throws Exception {
		// Drained before stopping, since a screen here can leave a request such as the menu's
		// recent-apps fetch still in flight.
		Loopers.drain(server);
		server.stop();
		QzoneApi.logout();
	}

	/**
	 * Reads the shadow's last loaded URL, so it returns what the page's WebView was told to load,
	 * whether or not it rendered.
	 */
	private static String loaded(Fragment page) {
		return Shadows.shadowOf((WebView) page.getView().findViewById(R.id.webview)).getLastLoadedUrl();
	}

	/**
	 * The hosting activity keeps its top fragment under the id Integer.MAX_VALUE.
	 */
	private static Fragment top(PluginActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(Integer.MAX_VALUE);
	}

	@Test
	public void homeDetailAndWebAppPagesComeFromTheServer() throws Exception {
		PluginActivity home = Loopers.show(AppStoreIndexActivity.class, new Intent());
		assertEquals(pages + "qapp_center_index.htm", loaded(top(home)));

		// Opening a detail adds a fragment transaction; executing pending transactions commits it
		// before top is read.
		AppClient.openAppDetail(home, "100720601");
		home.getSupportFragmentManager().executePendingTransactions();
		Fragment detail = top(home);
		assertEquals(pages + "qapp_center_detail.htm?id=100720601", loaded(detail));
		// With a detail page already on top, opening another reuses that fragment and loads the
		// new URL, with the extra arguments appended as qzoneAppId, qzoneSubId and from.
		AppClient.openAppDetail(home, "100731527", 7, 8, 2);
		home.getSupportFragmentManager().executePendingTransactions();
		assertSame("the sub page on top is shown again", detail, top(home));
		assertEquals(pages + "qapp_center_detail.htm?id=100731527&qzoneAppId=7&qzoneSubId=8&from=2", loaded(detail));

		// The remote web-app address is rewritten onto the local server, keeping its /webapp/
		// path.
		Loopers.show(WebAppActivity.class, new Intent().putExtra("strUrl", "https://appstore.example/webapp/100686848")
				.putExtra("appName", "Happy Farm"));
		assertEquals("http://" + server.getAddress() + "/webapp/100686848", CommonDataAdapter.getInstance().getWebviewUrl());
	}

	@Test
	public void aPageLinkOpensThePageItNames() throws Exception {
		PluginActivity home = Loopers.show(AppStoreIndexActivity.class, new Intent());
		String html;
		// Fetches the served index page directly; the "\\A" delimiter makes the Scanner return the
		// whole stream as one token.
		try (InputStream in = new URL(pages + "qapp_center_index.htm").openStream()) {
			html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
		// In the served HTML the goUrl argument is quoted with &quot; entities, so group 1 is the
		// page name the link names.
		Matcher link = Pattern.compile("QzoneAppJs\\.goUrl\\(&quot;(.*?)&quot;\\)").matcher(html);
		assertTrue(link.find());
		// Calling goUrl as the page's script would starts a new activity, whose intent is taken
		// next and built to check the page it loads.
		new BaseJsCallBack((AppStoreIndexActivity) top(home)).goUrl(link.group(1));

		Intent next = Shadows.shadowOf(home).getNextStartedActivity();
		PluginActivity opened = Robolectric.buildActivity(PluginActivity.class, next).setup().get();
		assertEquals(pages + "qapp_center_detail.htm?id=100686848", loaded(top(opened)));
	}

	@Test
	public void aPushMessageIsANotification() {
		Context context = RuntimeEnvironment.getApplication();
		// Passes null and an empty string for two of the arguments; only the title and text are
		// checked on the resulting notification.
		AppClient.onPushMsg(context, null, "New level", "Happy Farm has a new level", "", "https://appstore.example/webapp/100686848");
		Notification shown = Shadows.shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().get(0);
		assertEquals("New level", Shadows.shadowOf(shown).getContentTitle());
		assertEquals("Happy Farm has a new level", Shadows.shadowOf(shown).getContentText());
	}

	private ListView openMenu(PluginActivity activity) {
		activity.findViewById(R.id.btn_title_bar_right).performClick();
		// Each click shows a new popup, so taking the latest one lets a second openMenu see a list
		// refreshed since the first.
		PopupWindow menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return (ListView) menu.getContentView().findViewById(R.id.pop_menu_list);
	}

	@Test
	public void theMenuListsTheServersRecentAppsAndMoreOpensMyApps() throws Exception {
		QzoneApi.login(10001L, "user10001");
		server.recent(10001L).addAll(Arrays.asList(100731527L, 100686848L));
		PluginActivity activity = Loopers.show(AppStoreSubActivity.class,
				new Intent().putExtra(AppStoreSubActivity.APP_URL, "sd://qapp_center_detail.htm?id=100720601"));
		// The first open starts the recent-apps fetch; the list is read from a second open, once
		// RecentAppHelper holds both apps.
		openMenu(activity);
		Loopers.idleUntil(() -> RecentAppHelper.getInstance().getRecentAppList().size() == 2);
		ListView list = openMenu(activity);
		assertEquals("two recent apps, more and the app feed", 4, list.getAdapter().getCount());
		// The menu drops down under the button with its right edge at the button's.
		View more = activity.findViewById(R.id.btn_title_bar_right);
		int[] at = new int[2];
		more.getLocationInWindow(at);
		// The popup's x lies left of the button's right edge, which is how the menu is checked to
		// drop down under the button.
		assertTrue(((WindowManager.LayoutParams) list.getRootView().getLayoutParams()).x < at[0] + more.getWidth());
		// The first recent app follows the order seeded on the server.
		assertEquals("Photo Diary", RecentAppHelper.getInstance().getRecentAppList().get(0).appName);

		// Position 2 is the row after the two recent apps, which opens the my-apps page in a new
		// sub activity.
		list.performItemClick(list, 2, 2);
		Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(AppStoreSubActivity.class.getName(), next.getStringExtra(PluginActivity.EXTRA_FRAGMENT));
		assertEquals("sd://qapp_center_myapp.htm?type=myapp&index=0&channelId=2480",
				next.getStringExtra(AppStoreSubActivity.APP_URL));
	}

	@Test
	public void withoutAnAccountTheServerGivesNoRecentAppsAndTheMenuHasItsTwoRows() throws Exception {
		PluginActivity activity = Loopers.show(AppStoreSubActivity.class,
				new Intent().putExtra(AppStoreSubActivity.APP_URL, "sd://qapp_social_apps.html"));
		openMenu(activity);
		// Waits until the recent-apps call has reached the server, then drains so its reply is
		// handled before the rows are counted.
		Loopers.idleUntil(() -> server.getCalls().contains("/cgi-bin/mapp/mapp_latest_used_app_qzone"));
		Loopers.drain(server);
		// With no account no recent apps come back, leaving only the menu's two fixed rows.
		assertEquals(2, openMenu(activity).getAdapter().getCount());
	}
}
