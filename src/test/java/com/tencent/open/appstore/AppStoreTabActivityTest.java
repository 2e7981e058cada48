/*
 * Drives AppStoreTabActivity, which switches between a home page, a my-apps page and an app-feed
 * page with three title-bar buttons. Each page's fragment is created once and afterwards only
 * hidden or shown. The feed badge follows the unread count that the host posts through
 * EventCenter. The host's tab-active message sends a report to the server, and result code 1 from
 * the shield screen reloads the feed's WebView. setUp starts the server and shows a fresh tab
 * screen for each test.
 */
package com.tencent.open.appstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.tencent.component.plugin.PluginActivity;
import com.tencent.component.utils.event.EventCenter;
import com.tencent.open.Loopers;
import com.tencent.open.R;
import com.tencent.open.appfeed.AppFeedListActivity;
import com.tencent.open.appfeed.AppShieldSettingActivity;
import com.tencent.open.base.FragmentUtils;
import com.tencent.open.business.base.Constants;

import appcenter.AppCenterServer;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AppStoreTabActivityTest {

	private AppCenterServer server;
	/**
	 * The tab screen shown in setUp, shared by the helpers below.
	 */
	private PluginActivity activity;

	@Before
	public void setUp() throws Exception {
		server = Loopers.startServer();
		activity = Loopers.show(AppStoreTabActivity.class, new Intent());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Commits pending transactions first, so a fragment added by the last click is found by its
	 * class name.
	 */
	private Fragment page(Class<?> type) {
		activity.getSupportFragmentManager().executePendingTransactions();
		return FragmentUtils.getFragment(activity, type.getName());
	}

	/**
	 * Clicks, then commits the fragment transaction the click queued, so the tab's state can be
	 * read at once.
	 */
	private void click(int id) {
		activity.findViewById(id).performClick();
		activity.getSupportFragmentManager().executePendingTransactions();
	}

	@Test
	public void theTabsShowTheirPagesEachMadeOnce() throws Exception {
		Fragment home = page(AppStoreIndexActivity.class);
		assertTrue(home.isVisible());

		// The center button opens my apps, which hides home without removing it.
		click(R.id.title_center_btn);
		Fragment myApps = page(AppStoreSubActivity.class);
		assertTrue(myApps.isVisible());
		assertTrue(home.isHidden());
		// A page in a tab shows no title bar of its own under the tab screen's.
		assertNull(myApps.getView().findViewById(R.id.btn_title_bar_back));
		// Inside a tab, the my-apps page loads its own tab URL from the local server.
		assertEquals("http://" + server.getAddress() + "/qapp/myapp.htm?index=0&channelId=1000",
				Shadows.shadowOf((WebView) myApps.getView().findViewById(R.id.webview)).getLastLoadedUrl());

		// Moves to the feed page and then back to home, so all three pages exist afterwards.
		click(R.id.title_right_btn);
		click(R.id.title_left_btn);
		// The same instance as before shows that home was hidden and shown again, not recreated.
		assertSame(home, page(AppStoreIndexActivity.class));
		assertTrue(home.isVisible());
		assertTrue(myApps.isHidden() && page(AppFeedListActivity.class).isHidden());
	}

	@Test
	public void theFeedBadgeFollowsTheHostsUnreadCount() throws Exception {
		TextView badge = (TextView) activity.findViewById(R.id.bar_center_right_notify);
		// A count of 12 is shown as "10+", and a count of 0 hides the badge again.
		EventCenter.instance.post("unreadCount", 1, 12L);
		Loopers.idleUntil(() -> badge.getVisibility() == View.VISIBLE);
		assertEquals("10+", badge.getText().toString());
		EventCenter.instance.post("unreadCount", 1, 0L);
		Loopers.idleUntil(() -> badge.getVisibility() == View.GONE);
	}

	@Test
	public void theHostsTabActiveMessageReportsTheFeedTab() throws Exception {
		((AppStoreTabActivity) FragmentUtils.sTabFragment).getNotifyHandler().sendEmptyMessage(AppStoreTabActivity.MSG_WHAT_TABACTIVITY);
		// Reports arrive asynchronously and may be mixed with others, so each wait pass scans all
		// of them for action 100 with the expected via.
		Loopers.idleUntil(() -> {
			for (Map<String, String> report : server.getReports()) {
				if ("100".equals(report.get("action")) && "ANDROIDQZ.STORE.ASSISTANT.STORE.NORMAL".equals(report.get("via"))) {
					return true;
				}
			}
			return false;
		});
	}

	@Test
	public void aFeedBlockedOnTheShieldScreenReloadsTheFeedPage() throws Exception {
		click(R.id.title_right_btn);
		WebView feed = (WebView) page(AppFeedListActivity.class).getView().findViewById(R.id.webview);
		// The feed page's left bar button opens the shield screen for a result.
		click(Constants.R_ID_BAR_LEFT_BUTTON);
		ShadowActivity.IntentForResult shield = Shadows.shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(AppShieldSettingActivity.class.getName(), shield.intent.getStringExtra(PluginActivity.EXTRA_FRAGMENT));

		// Feeding back result code 1 makes the tab screen reload the feed's WebView exactly once.
		Shadows.shadowOf(activity).receiveResult(shield.intent, 1, null);
		assertEquals(1, Shadows.shadowOf(feed).getReloadInvocations());
	}
}
