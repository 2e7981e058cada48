/*
 * Checks that PluginActivity, given TestActivity's class name as its fragment extra, hosts that
 * fragment with a visible view and asks for portrait orientation.
 */
package com.tencent.open.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.app.Fragment;

import com.tencent.component.plugin.PluginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

	@Test
	public void hostShowsTheChallengeLayoutInPortrait() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PluginActivity.class)
				.putExtra(PluginActivity.EXTRA_FRAGMENT, TestActivity.class.getName());
		PluginActivity activity = Robolectric.buildActivity(PluginActivity.class, intent).setup().get();

		// The host places its fragment under the id Integer.MAX_VALUE, which is the lookup the
		// other screen tests use as well.
		Fragment shown = activity.getSupportFragmentManager().findFragmentById(Integer.MAX_VALUE);
		assertTrue(shown instanceof TestActivity);
		assertTrue(shown.getView().isShown());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
	}
}
