package com.tencent.open.downloadnew.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Environment;

import com.qzonex.app.QzoneApi;
import com.tencent.component.plugin.PluginActivity;
import com.tencent.open.Loopers;
import com.tencent.open.R;
import com.tencent.open.downloadnew.DownloadApi;
import com.tencent.open.downloadnew.MyAppDialog;

import appcenter.AppCenterServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PluginDownloadHelperTest {

	private static final String APP_ID = "100003";

	private AppCenterServer server;
	private PluginActivity activity;
	private final List<PluginDownloadHelper> helpers = new ArrayList<PluginDownloadHelper>();

	@Before
	public void setUp() throws Exception {
		server = Loopers.startServer();
		// A device whose storage is there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		activity = Robolectric.buildActivity(PluginActivity.class).setup().get();
		QzoneApi.sDownloadStatuses.clear();
	}

	@After
	public void tearDown() {
		// As the routing fragment does when it goes.
		for (PluginDownloadHelper helper : helpers) {
			helper.onDestroy();
		}
		server.stop();
	}

	private void ask(String action, int actionCode) {
		Bundle params = new Bundle();
		params.putString("key_action", action);
		params.putInt("actionCode", actionCode);
		params.putString("appId", APP_ID);
		PluginDownloadHelper helper = new PluginDownloadHelper(activity, params);
		helpers.add(helper);
		helper.processQzoneRequest();
	}

	private List<int[]> statuses() {
		return QzoneApi.sDownloadStatuses;
	}

	/** Asks for the update and presses "install" in the dialog. */
	private void startUpdate() throws Exception {
		ask("do_download", 12);
		assertArrayEquals(new int[] { 30, 0 }, statuses().get(0));
		Loopers.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof MyAppDialog && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.open_right_btn).performClick();
	}

	/** The host's package at the version of the server's update, as the installer leaves it. */
	private static void installHostAtTheServersVersion() {
		PackageInfo host = new PackageInfo();
		host.packageName = "com.syteria";
		host.versionCode = 90;
		Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(host);
	}

	private int lastStatus() {
		return statuses().isEmpty() ? 0 : statuses().get(statuses().size() - 1)[0];
	}

	private int indexOf(int status) {
		for (int i = 0; i < statuses().size(); i++) {
			if (statuses().get(i)[0] == status) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void theUpdateIsCheckedAskedForDownloadedReportedAndInstalled() throws Exception {
		startUpdate();
		ShadowApplication device = Shadows.shadowOf(RuntimeEnvironment.getApplication());
		Loopers.idleUntil(() -> indexOf(4) > 0 && device.peekNextStartedActivity() != null);
		assertTrue(server.getCalls().contains("/apk/com.syteria.apk"));
		int downloading = indexOf(2);
		assertTrue(downloading > 0);
		assertTrue(statuses().get(downloading)[1] < 100);
		assertTrue(indexOf(4) > downloading);
		assertArrayEquals(new int[] { 4, 100 }, statuses().get(indexOf(4)));
		// The downloaded package goes to the system installer.
		Intent installer = device.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("com.syteria", RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageArchiveInfo(installer.getData().getPath(), 0).packageName);
		assertEquals(-1, indexOf(-2));

		// Once the installer has put the new version in place, the page's return counts it as installed.
		installHostAtTheServersVersion();
		ask("do_onresume", 0);
		assertEquals(6, lastStatus());
		assertFalse(DownloadApi.hasMyAppTask(APP_ID));
	}

	@Test
	public void aDownloadInProgressIsQueriedThenCancelled() throws Exception {
		startUpdate();
		Loopers.idleUntil(() -> lastStatus() == 2);
		ask("check_download_status", 0);
		assertEquals(2, lastStatus());

		ask("do_download", 10);
		assertFalse(DownloadApi.hasMyAppTask(APP_ID));
		ask("check_download_status", 0);
		assertArrayEquals(new int[] { 1, 0 }, QzoneApi.sQueriedDownload);
	}

	@Test
	public void noUpdateWhenTheInstalledVersionIsTheServers() throws Exception {
		installHostAtTheServersVersion();
		ask("do_download", 12);
		Loopers.idleUntil(() -> lastStatus() == 40);
		assertTrue(activity.isFinishing());
	}
}
