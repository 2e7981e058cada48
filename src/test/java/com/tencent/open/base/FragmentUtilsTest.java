package com.tencent.open.base;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.tencent.component.plugin.PluginActivity;
import com.tencent.open.Loopers;
import com.tencent.open.agent.TestActivity;
import com.tencent.open.serversetting.ServerSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class FragmentUtilsTest {

	@Test
	public void aReusedPageIsAttachedAgainWithANewViewAndANewOneGoesOnTop() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PluginActivity.class)
				.putExtra(PluginActivity.EXTRA_FRAGMENT, ServerSettingActivity.class.getName());
		Loopers.giveContexts();
		PluginActivity activity = Robolectric.buildActivity(PluginActivity.class, intent).setup().get();
		TestActivity page = new TestActivity();
		FragmentUtils.add(activity, Integer.MAX_VALUE, page);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertSame(page, FragmentUtils.getTopFragment(activity, Integer.MAX_VALUE));
		assertSame(page, activity.getSupportFragmentManager().findFragmentByTag(TestActivity.class.getName()));
		View first = page.getView();

		FragmentUtils.reuseFragment(activity, page);
		FragmentUtils.addOrAttach(activity, Integer.MAX_VALUE, page);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertTrue(page.isAdded());
		assertNotSame(first, page.getView());

		TestActivity other = new TestActivity();
		FragmentUtils.addOrAttach(activity, Integer.MAX_VALUE, other);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertSame(other, FragmentUtils.getTopFragment(activity, Integer.MAX_VALUE));
	}
}
