/*
 * Runs the agent's social-action screens under Robolectric against a local app-center server, with
 * one account signed in before each test and signed out after. Each test shows a screen through
 * Loopers with the launch parameters that params builds, then idles the main looper until the
 * screen has loaded its buddies. It then clicks the title bar's right button and checks the
 * activity's result and what the server recorded as sent. The server's sent list is what every
 * assertion reads, so a test checks it only after the screen has finished or refused to send.
 */
package com.tencent.open.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Parcelable;
import android.view.ViewGroup;
import android.widget.ListView;

import com.qzonex.app.QzoneApi;
import com.tencent.component.plugin.PluginActivity;
import com.tencent.open.Loopers;
import com.tencent.open.R;
import com.tencent.open.agent.datamodel.Friend;

import appcenter.AppCenterServer;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AgentSocialActionsTest {

	/**
	 * Passed to every screen and also used, with each buddy's uin, to derive the openids the
	 * server is expected to receive.
	 */
	private static final String APP_ID = "100686848";
	private static final long UIN = 10001L;

	private AppCenterServer server;
	/**
	 * Session id from the sign-in in setUp, handed to every screen;
	 * aRefusedSendReachesTheCallerAsItsErrorCode depends on a second sign-in making it stale.
	 */
	private String sid;

	@Before
	public void setUp() throws Exception {
		server = Loopers.startServer();
		sid = QzoneApi.login(UIN, "user" + UIN);
	}

	@After
	public void tearDown() {
		server.stop();
		QzoneApi.logout();
	}

	/**
	 * Builds the launch intent with a fixed title and message; app_custom is "1" when
	 * appNamesBuddies is true and null otherwise, and type may be null for screens that take none.
	 */
	private Intent params(String type, boolean appNamesBuddies) {
		return Loopers.keyParams(UIN, APP_ID, sid, "type", type, "title", "Happy Farm", "msg", "Come and play", "app_custom",
				appNamesBuddies ? "1" : null);
	}

	/**
	 * The container of the buddies already chosen on a screen; the tests wait for its child count
	 * to reach 4, meaning all four buddies are in place.
	 */
	private static ViewGroup chosen(Activity activity) {
		return (ViewGroup) activity.findViewById(R.id.fl_buddy_selected);
	}

	@Test
	public void eachSocialActionSendsToTheBuddiesWithItsTypeId() throws Exception {
		// Each row holds the screen class, its type extra (null where the screen takes none) and
		// the typeid the server must record; request and freegift share one activity, so only the
		// type extra tells them apart.
		Object[][] screens = { { RequestFreegiftActivity.class, "request", "50" }, { RequestFreegiftActivity.class, "freegift", "1" },
				{ AppInvitationActivity.class, null, "2" }, { ReactiveActivity.class, null, "51" } };
		for (Object[] screen : screens) {
			PluginActivity activity = Loopers.show((Class<?>) screen[0], params((String) screen[1], true));
			// Waits for the four buddies before clicking send, so the send covers all of them.
			Loopers.idleUntil(() -> chosen(activity).getChildCount() == 4);
			activity.findViewById(R.id.btn_title_bar_right).performClick();
			// The send runs asynchronously, and the activity finishes only once it has the
			// server's answer, so the result is read after this wait.
			Loopers.idleUntil(activity::isFinishing);

			assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
			// The default of -1 makes a missing error-code extra fail this check rather than pass
			// as 0.
			assertEquals(0, Shadows.shadowOf(activity).getResultIntent().getIntExtra("key_error_code", -1));
			// The last entry of the server's sent list is taken as the send this screen just made.
			Map<String, String> sent = server.getSent().get(server.getSent().size() - 1);
			assertEquals(screen[2], sent.get("typeid"));
			// Both sides are sets, so the order of the comma-separated receivers does not matter;
			// the expected openids are those of uins 20001 to 20004 under APP_ID.
			assertEquals(new HashSet<String>(Arrays.asList(AppCenterServer.openid(20001, APP_ID), AppCenterServer.openid(20002, APP_ID),
					AppCenterServer.openid(20003, APP_ID), AppCenterServer.openid(20004, APP_ID))),
					new HashSet<String>(Arrays.asList(sent.get("receiver").split(","))));
		}
	}

	@Test
	public void theBuddySelectionReturnsTheBuddiesTicked() throws Exception {
		// With app_custom null this screen is not handed the buddies and lists them for picking;
		// the typeid goes in as its own extra.
		PluginActivity activity = Loopers.show(BuddySelectionActivity.class, params("request", false).putExtra("typeid", "50"));
		ListView buddies = (ListView) activity.findViewById(R.id.lv_buddies);
		// The list is ready at 6 rows: two group headers and four buddies.
		Loopers.idleUntil(() -> buddies.getAdapter().getCount() == 6);
		// Rows: group, Bob, Carol, Dave, group, Erin.
		buddies.performItemClick(null, 2, 2);
		// Position 5 is the only buddy under the second group header, and its openid (uin 20004)
		// is checked below, showing that the ticked buddies come back in list order.
		buddies.performItemClick(null, 5, 5);
		// Confirming here sets the result at once, so no idling is needed before it is read.
		activity.findViewById(R.id.btn_title_bar_right).performClick();

		Intent result = Shadows.shadowOf(activity).getResultIntent();
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
		Parcelable[] ticked = result.getParcelableArrayExtra(BuddySelectionActivity.RESULT_BUDDIES_SELECTED);
		assertEquals(2, ticked.length);
		assertEquals("Carol", ((Friend) ticked[0]).name);
		assertEquals(AppCenterServer.openid(20004, APP_ID), ((Friend) ticked[1]).openId);
	}

	@Test
	public void withNoBuddyLeftNothingIsSent() throws Exception {
		PluginActivity activity = Loopers.show(RequestFreegiftActivity.class, params("freegift", true));
		Loopers.idleUntil(() -> chosen(activity).getChildCount() == 4);
		// Clicking the first child of a chosen buddy's view takes that buddy off the chosen list,
		// so the loop always clicks index 0 until the list is empty.
		while (chosen(activity).getChildCount() > 0) {
			((ViewGroup) chosen(activity).getChildAt(0)).getChildAt(0).performClick();
		}
		activity.findViewById(R.id.btn_title_bar_right).performClick();
		// With no buddy left, confirming shows a dialog instead of sending, and the screen stays
		// open.
		Dialog dialog = ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertFalse(activity.isFinishing());
		assertTrue(server.getSent().isEmpty());
	}

	@Test
	public void aRefusedSendReachesTheCallerAsItsErrorCode() throws Exception {
		PluginActivity activity = Loopers.show(AppInvitationActivity.class, params(null, true));
		Loopers.idleUntil(() -> chosen(activity).getChildCount() == 4);
		// The account signed in again meanwhile: the screen's sid has expired.
		QzoneApi.login(UIN, "user" + UIN);
		activity.findViewById(R.id.btn_title_bar_right).performClick();
		Loopers.idleUntil(activity::isFinishing);
		// The server's refusal arrives as error code 1; the default of 0 makes a missing extra
		// fail instead of matching.
		assertEquals(1, Shadows.shadowOf(activity).getResultIntent().getIntExtra("key_error_code", 0));
		assertTrue(server.getSent().isEmpty());
	}
}
