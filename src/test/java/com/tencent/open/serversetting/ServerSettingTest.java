package com.tencent.open.serversetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioButton;

import com.tencent.component.plugin.PluginActivity;
import com.tencent.open.Loopers;
import com.tencent.open.R;
import com.tencent.open.base.http.HttpCgiAsyncTask;
import com.tencent.open.business.base.Constants;

import appcenter.AppCenterServer;


import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServerSettingTest {

	private static final String PORTRAIT = "https://qzapp.qlogo.cn/qzapp/%s/%s/%d";

	@Before
	public void setUp() {
		Loopers.giveContexts();
	}

	private void choose(int environment, String testServer) {
		OpensdkPreference.getGlobalPreference(RuntimeEnvironment.getApplication(), Constants.KEY_OPEN_SETTING).edit()
				.putInt(Constants.KEY_OPEN_ENV, environment).putString(ServerSetting.KEY_TEST_SERVER, testServer)
				.commit();
	}

	@Test
	public void eachEnvironmentMapsTheHostAndKeepsPathAndPlaceholders() {
		ServerSetting setting = ServerSetting.getInstance();
		assertEquals(PORTRAIT, setting.getEnvUrl(PORTRAIT));

		choose(ServerSetting.ENVIRONMENT_TEST, "localhost:9123");
		assertEquals("http://localhost:9123/qzapp/%s/%s/%d", setting.getEnvUrl(PORTRAIT));
		assertEquals("http://localhost:9123/cgi-bin/x?a=1", setting.getEnvUrl(setting.getEnvUrl("https://api.example/cgi-bin/x?a=1")));

		choose(ServerSetting.ENVIRONMENT_EXPERIENCE, "localhost:9123");
		String experience = setting.getEnvUrl(PORTRAIT);
		assertEquals("https://exp.qzapp.qlogo.cn/qzapp/%s/%s/%d", experience);
		assertEquals(experience, setting.getEnvUrl(experience));
	}

	@Test
	public void theEnvironmentChosenOnTheScreenIsKeptAndTheNextRequestGoesThere() throws Exception {
		AppCenterServer server = new AppCenterServer(0);
		server.start();
		try {
			choose(ServerSetting.ENVIRONMENT_RELEASE, server.getAddress());
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), PluginActivity.class)
					.putExtra(PluginActivity.EXTRA_FRAGMENT, ServerSettingActivity.class.getName());
			PluginActivity activity = Robolectric.buildActivity(PluginActivity.class, intent).setup().get();
			RadioButton release = (RadioButton) activity.findViewById(R.id.rb_env_release);
			assertTrue(release.isChecked());

			activity.findViewById(R.id.rb_env_test).performClick();
			assertEquals(ServerSetting.ENVIRONMENT_TEST, ServerSetting.getInstance().getEnvironment());

			Loopers.Answer answer = new Loopers.Answer();
			new HttpCgiAsyncTask("https://analy.qq.com/cgi-bin/report", "GET", answer).execute(new Bundle());
			assertEquals(0, ((JSONObject) answer.await()).getInt("ret"));
			assertEquals("/cgi-bin/report", server.getCalls().get(0));
		} finally {
			server.stop();
		}
	}
}
