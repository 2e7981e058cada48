/*
 * Tests AppStoreListActivity, the native app list with a hot tab and a new tab, against the local
 * app-center server. The tests cover paging through a footer row and falling back to cached lists
 * once the server stops. They follow a row's button through download, pause, continue and install,
 * and check the titles and light theme used for an unknown list type. The last test checks how
 * AppInfo and AdvInfo parse server JSON and that an ad survives a Parcel round trip. show launches
 * the list for a type and returns the hosted fragment, and name reads an app's name from either
 * tab's adapter.
 */
package com.tencent.open.appstorenative;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;
import android.os.Parcel;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.component.plugin.PluginActivity;
import com.tencent.open.Loopers;
import com.tencent.open.R;
import com.tencent.open.appstorenative.datamodel.AdvInfo;
import com.tencent.open.appstorenative.datamodel.AppInfo;
import com.tencent.open.business.base.Constants;
import com.tencent.open.download.api.DownloadManager;
import com.tencent.open.widget.TextProgressBar;

import appcenter.AppCenterServer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStoreListActivityTest {

	private AppCenterServer server;

	@Before
	public void setUp() throws Exception {
		server = Loopers.startServer();
	}

	@After
	public void tearDown() throws Exception {
		// The list's "more" menu fetches the recent apps.
		Loopers.drain(server);
		server.stop();
	}

	/**
	 * Passes the same two tab titles for every type; the unknown-type test shows that this type
	 * uses its own titles instead.
	 */
	private AppStoreListActivity show(String type) {
		PluginActivity activity = Loopers.show(AppStoreListActivity.class, new Intent().putExtra("type", type)
				.putStringArrayListExtra("titleName", new ArrayList<String>(Arrays.asList("Hot games", "New games"))));
		return (AppStoreListActivity) activity.getSupportFragmentManager().findFragmentById(Integer.MAX_VALUE);
	}

	private static String name(AppStoreListActivity list, boolean hot, int index) {
		// hot picks the hot tab's adapter, otherwise the new tab's.
		return ((AppInfo) (hot ? list.mHotAppListAdapter : list.mNewAppListAdapter).getItem(index)).name;
	}

	@Test
	public void theTabsShowTheServersPagesAndTheCacheWhenItIsDown() throws Exception {
		final AppStoreListActivity list = show("game");
		// The first hot page holds two apps.
		Loopers.idleUntil(() -> list.mHotAppListAdapter.getCount() == 2);
		assertEquals("Happy Farm", name(list, true, 0));

		// The footer asks for the next page, the last one.
		ListView hot = (ListView) list.mHotListView.getRefreshableView();
		// The last row is the footer; clicking it fetches the next page, whose one app brings the
		// count to 3.
		hot.getAdapter().getView(hot.getAdapter().getCount() - 1, null, hot).performClick();
		Loopers.idleUntil(() -> list.mHotAppListAdapter.getCount() == 3);
		assertEquals("Word Puzzle", name(list, true, 2));

		// The center-right button switches to the new tab, which loads its own list.
		list.getView().findViewById(Constants.R_ID_BAR_CENTER_RIGHT_BTN).performClick();
		Loopers.idleUntil(() -> list.mNewAppListAdapter.getCount() == 2);
		assertEquals("Word Puzzle", name(list, false, 0));

		// With the server stopped, a fresh list still shows the first page, served from the cache
		// the earlier load left.
		server.stop();
		final AppStoreListActivity offline = show("game");
		Loopers.idleUntil(() -> offline.mHotAppListAdapter.getCount() == 2);
		assertEquals("Happy Farm", name(offline, true, 0));
	}

	@Test
	public void aRowsButtonDownloadsItsAppFromTheServerPausesAndContinuesIt() throws Exception {
		// External storage is reported as mounted so the download has somewhere to write.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final AppStoreListActivity list = show("nogame");
		Loopers.idleUntil(() -> list.mHotAppListAdapter.getCount() == 1);
		AppInfo app = (AppInfo) list.mHotAppListAdapter.getItem(0);
		ListView hot = (ListView) list.mHotListView.getRefreshableView();
		View row = list.mHotAppListAdapter.getView(0, null, hot);
		TextProgressBar button = (TextProgressBar) row.findViewById(R.id.progress);

		button.performClick();
		// Each click moves the app's state; the row is rebound after each wait and the button's
		// text checked against the state reached.
		Loopers.idleUntil(() -> app.state == 2);
		// Nothing redraws the row in the test, so binding it again through getView is what updates
		// the button.
		list.mHotAppListAdapter.getView(0, row, hot);
		assertEquals(app.progress + " %", button.getTextString());
		button.performClick();
		Loopers.idleUntil(() -> app.state == 3);
		list.mHotAppListAdapter.getView(0, row, hot);
		assertEquals(list.getString(R.string.com_tencent_open_appdetail_btn_continue), button.getTextString());
		ShadowApplication device = Shadows.shadowOf(RuntimeEnvironment.getApplication());
		button.performClick();
		Loopers.idleUntil(() -> app.state == 4 && device.peekNextStartedActivity() != null);
		list.mHotAppListAdapter.getView(0, row, hot);
		assertEquals(list.getString(R.string.dialog_tip_right_button_install), button.getTextString());
		// The package is fetched twice: once before the pause and once when the download
		// continues.
		assertEquals("downloaded, then continued from where it paused", 2,
				Collections.frequency(server.getCalls(), "/apk/com.example.photodiary.apk"));
		// The finished package goes to the system installer, and again on the row's button.
		Uri file = Uri.fromFile(new File(DownloadManager.getInstance().getDownloadInfo(app.id).filePath));
		// On finishing, the download starts the system installer with the saved file.
		assertEquals(file, device.getNextStartedActivity().getData());
		button.performClick();
		// Clicking the finished row's button sends the same view intent for the file again.
		assertEquals(Intent.ACTION_VIEW, device.peekNextStartedActivity().getAction());
		assertEquals(file, device.getNextStartedActivity().getData());
	}

	@Test
	public void aListOfNoKnownTypeIsTheAppsWithTheirOwnTitles() throws Exception {
		AppStoreListActivity list = show("other");
		// An unknown type takes the light theme's background colour on the root's first child.
		assertEquals("the light theme's", list.getResources().getColor(R.color.color_background_light),
				((ColorDrawable) ((ViewGroup) list.getView()).getChildAt(0).getBackground()).getColor());
		assertEquals("最热应用", ((TextView) list.getView().findViewById(Constants.R_ID_BAR_CENTER_LEFT_BTN)).getText().toString());
		assertEquals("最新应用", ((TextView) list.getView().findViewById(Constants.R_ID_BAR_CENTER_RIGHT_BTN)).getText().toString());
		Loopers.idleUntil(() -> list.mHotAppListAdapter.getCount() == 1);
		assertEquals("Photo Diary", name(list, true, 0));
	}

	@Test
	public void entriesWithoutAMarkOrTypeAreKeptAndAnAdKeepsItsPlaceThroughAParcel() throws Exception {
		// org.json accepts single-quoted JSON; one entry has no mark and another has a mark that
		// is not a number.
		JSONObject page = new JSONObject("{'app':[{'id':'1','mark':'4.5'},{'id':'2'},{'id':'3','mark':'n/a'}],"
				+ "'advs':[{'advId':'7','img':{}},{'advId':'8','type':'x','img':{}}]}");
		List<AppInfo> apps = AppInfo.parseList(page);
		// All three entries are kept, and a missing or non-numeric mark becomes 0.
		assertEquals(3, apps.size());
		assertEquals(4.5f, apps.get(0).mark, 0);
		assertEquals(0f, apps.get(2).mark, 0);
		assertEquals(0f, AppInfo.parseOne(new JSONObject("{'id':'2'}")).mark, 0);

		// The second ad carries a type of 'x' as well as its id, and the round trip has to keep
		// that.
		AdvInfo ad = AdvInfo.parseList(page).get(1);
		Parcel parcel = Parcel.obtain();
		ad.writeToParcel(parcel, 0);
		// Rewinds the parcel so reading starts from what was just written.
		parcel.setDataPosition(0);
		assertEquals(ad, AdvInfo.CREATOR.createFromParcel(parcel));
	}
}
