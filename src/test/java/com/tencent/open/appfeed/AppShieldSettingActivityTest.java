/*
 * Drives AppShieldSettingActivity, which lists apps and blocks them on the server, against the
 * local app-center server. Opened from a web page, it shows a header and the single app it was
 * given, and tapping that row blocks the app. The right title button then fetches the account's
 * full blocked list. Opened from common settings with no account, it shows the server's refusal as
 * a toast, and with no network it shows a banner. The server's per-account blocked set is both
 * seeded and checked by the tests.
 */
package com.tencent.open.appfeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.qzonex.app.QzoneApi;
import com.tencent.component.plugin.PluginActivity;
import com.tencent.open.Loopers;
import com.tencent.open.R;

import appcenter.AppCenterServer;

import java.util.Arrays;
import java.util.LinkedHashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppShieldSettingActivityTest {

	private AppCenterServer server;

	@Before
	public void setUp() throws Exception {
		server = Loopers.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
		QzoneApi.logout();
	}

	@Test
	public void fromAWebPageTheGivenAppIsBlockedOnTheServerAndTheResultSaysSo() throws Exception {
		QzoneApi.login(10001L, "user10001");
		// Seeds two blocked apps, so the full fetch later lists them alongside the newly blocked
		// one.
		server.blocked(10001L).addAll(Arrays.asList(100686848L, 100692648L));
		final PluginActivity activity = Loopers.show(AppShieldSettingActivity.class,
				new Intent().putExtra("from", AppShieldSettingActivity.FROM_H5).putExtra("appid", "100720601")
						.putExtra("appname", "Word Puzzle").putExtra("icon", "https://img.example/icon/100720601/50_m.png"));
		final ListView list = (ListView) activity.findViewById(R.id.qz_app_shield_listview);
		// Opened from a web page, the list holds only the header and the app given in the intent,
		// before anything is fetched.
		assertEquals("the header and the given app", 2, list.getAdapter().getCount());
		AppShieldView row = (AppShieldView) list.getAdapter().getView(1, null, list);
		assertEquals("Word Puzzle", ((TextView) row.findViewById(R.id.app_name)).getText().toString());

		// Clicking the row sends the block; the success toast marks the server's answer, so the
		// test waits for it.
		list.performItemClick(row, 1, 1);
		Loopers.idleUntil(() -> "屏蔽成功".equals(ShadowToast.getTextOfLatestToast()));
		// The app from the intent now follows the two seeded apps in the server's set.
		assertEquals(new LinkedHashSet<Long>(Arrays.asList(100686848L, 100692648L, 100720601L)), server.blocked(10001L));
		// After a successful block, the empty-state tip switches to the not_shield_app text.
		assertEquals(getString(activity, R.string.not_shield_app),
				((TextView) activity.findViewById(R.id.none_tips)).getText().toString());

		activity.findViewById(R.id.qz_title_right_button).performClick();
		// The full list is the header plus the three blocked apps, so the wait ends at 4 rows.
		Loopers.idleUntil(() -> list.getAdapter().getCount() == 4);
		// Position 3, the last row, is the app blocked by this test, and it is marked as blocked.
		AppShieldView blocked = (AppShieldView) list.getAdapter().getView(3, null, list);
		assertEquals("100720601", blocked.getShieldData().appid);
		assertTrue(blocked.getShieldData().ifShielded);

		activity.findViewById(R.id.qz_setting_back_button).performClick();
		// Leaving returns result code 1, the code AppStoreTabActivityTest feeds back to make the
		// feed page reload.
		assertEquals(1, Shadows.shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aRefusedFetchShowsItsMessageAndTheEmptyList() throws Exception {
		// No account is signed in on the host.
		PluginActivity activity = Loopers.show(AppShieldSettingActivity.class,
				new Intent().putExtra("from", AppShieldSettingActivity.FROM_COMMON_SETTING));
		// The fetch is refused because no account is signed in, and the toast carries the server's
		// message after the screen's own prefix.
		Loopers.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("刷新屏蔽列表失败:not signed in", ShadowToast.getTextOfLatestToast());
		// With nothing fetched, the tip shows not_yet_shield instead of not_shield_app.
		assertEquals(getString(activity, R.string.not_yet_shield),
				((TextView) activity.findViewById(R.id.none_tips)).getText().toString());
	}

	@Test
	public void withNoNetworkTheScreenShowsItsBanner() {
		// Clearing the active network info makes the device look offline to the screen.
		Shadows.shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		PluginActivity activity = Loopers.show(AppShieldSettingActivity.class,
				new Intent().putExtra("from", AppShieldSettingActivity.FROM_COMMON_SETTING));
		ListView list = (ListView) activity.findViewById(R.id.qz_app_shield_listview);
		assertTrue(list.isShown());
		// The banner is the first child of the list's first row, and it is checked together with
		// the list itself.
		assertTrue(((ViewGroup) list.getChildAt(0)).getChildAt(0).isShown());
	}

	private static String getString(PluginActivity activity, int id) {
		return activity.getString(id);
	}
}
