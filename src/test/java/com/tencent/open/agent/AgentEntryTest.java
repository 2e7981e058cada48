/*
 * Drives the agent through the host. agent builds the PluginActivity for ControlPlugin with "to"
 * TO_AGENT, a key_action and a key_params bundle, and opened builds the screen it started for a
 * result as the host would. Answers come back in the result intent as key_error_code and a JSON
 * key_response string. A test calls signIn first when the account must be known; tearDown stops
 * the server and logs out, so no account or server outlives a test.
 */
package com.tencent.open.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.qzonex.app.QzoneApi;
import com.tencent.component.plugin.PluginActivity;
import com.tencent.open.Loopers;
import com.tencent.open.R;
import com.tencent.open.adapter.CommonDataAdapter;
import com.tencent.open.adapter.ControlPlugin;
import com.tencent.open.serversetting.OpensdkPreference;
import com.tencent.open.ui.login.QZoneOpenSdkLoginActivity;

import appcenter.AppCenterServer;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AgentEntryTest {

	/**
	 * The app and account from which AppCenterServer.openid derives the openid, so server and
	 * agent agree on it.
	 */
	private static final String APP_ID = "100686848";
	private static final long UIN = 10001L;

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

	private String signIn() {
		// Returns the sid; the name "user" + UIN is what the login screen must show.
		return QzoneApi.login(UIN, "user" + UIN);
	}

	/** The host loads the plug-in for the agent, as an SDK caller asks for the action. */
	private static PluginActivity agent(String action, String... params) {
		// Parameters come as name, value pairs; an odd count makes params[i + 1] throw
		// ArrayIndexOutOfBoundsException.
		Bundle keyParams = new Bundle();
		for (int i = 0; i < params.length; i += 2) {
			keyParams.putString(params[i], params[i + 1]);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PluginActivity.class)
				.putExtra(PluginActivity.EXTRA_PLUGIN, ControlPlugin.class.getName()).putExtra("to", "TO_AGENT")
				.putExtra("key_action", action).putExtra("key_params", keyParams);
		return Robolectric.buildActivity(PluginActivity.class, intent).setup().get();
	}

	/** The screen the agent opened for its answer, shown as the host shows it. */
	private static PluginActivity opened(ShadowActivity.IntentForResult started) {
		// The started screen runs as its own activity, so its result does not reach the agent by
		// itself; tests hand it over with receiveResult.
		return Robolectric.buildActivity(PluginActivity.class, started.intent).setup().get();
	}

	private static void awaitFinish(Activity activity) throws Exception {
		Loopers.idleUntil(() -> {
			// Each poll moves the main looper's clock on by a second, so delayed posts run too,
			// within idleUntil's ten-second wall-clock limit.
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return activity.isFinishing();
		});
	}

	private static int errorCode(Activity activity) {
		// -100 comes back when the result has no key_error_code, so a missing code never passes as
		// 0.
		return Shadows.shadowOf(activity).getResultIntent().getIntExtra("key_error_code", -100);
	}

	@Test
	public void aSignInIsAuthorisedAndTheAppGetsItsToken() throws Exception {
		signIn();
		// Both client_id and oauth_consumer_key carry the app id.
		PluginActivity agent = agent("action_login", "client_id", APP_ID, "oauth_consumer_key", APP_ID);
		ShadowActivity.IntentForResult started = Shadows.shadowOf(agent).getNextStartedActivityForResult();
		PluginActivity login = opened(started);
		// The login screen shows open_content_fl once its content has loaded; only then can its
		// account name be read.
		Loopers.idleUntil(() -> login.findViewById(R.id.open_content_fl).isShown());
		assertEquals("user" + UIN, ((TextView) login.findViewById(R.id.open_name_tv)).getText().toString());
		login.findViewById(R.id.open_login_btn).performClick();
		awaitFinish(login);

		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(login).getResultCode());
		assertEquals(0, errorCode(login));
		// key_response is a JSON string: it must hold the app's openid and an access token but not
		// the encrypted token.
		JSONObject response = new JSONObject(Shadows.shadowOf(login).getResultIntent().getStringExtra("key_response"));
		String openid = AppCenterServer.openid(UIN, APP_ID);
		assertEquals(openid, response.getString("openid"));
		assertTrue(response.getString("access_token").length() > 0);
		assertFalse("the encrypted token stays with the agent", response.has("encrytoken"));
		// Signing in also maps the openid to UIN in CommonDataAdapter and keeps an entry for it in
		// the openid_encrytoken preferences.
		assertEquals(UIN, CommonDataAdapter.getInstance().getUinByOpenid(openid));
		assertTrue(OpensdkPreference.getGlobalPreference(login, "openid_encrytoken").contains(openid));

		// The agent hands the answer on to the host.
		Shadows.shadowOf(agent).receiveResult(started.intent, Activity.RESULT_OK, Shadows.shadowOf(login).getResultIntent());
		// Once handed the login's result, the agent closes with code 0.
		assertTrue(agent.isFinishing());
		assertEquals(0, errorCode(agent));
	}

	@Test
	public void payingSignsInOnTheHostsLoginScreen() throws Exception {
		// No signIn here, so the pay screen asks for the host's QZoneOpenSdkLoginActivity.
		PluginActivity pay = opened(Shadows.shadowOf(agent("action_pay", "client_id", APP_ID, "hopenid",
				AppCenterServer.openid(UIN, APP_ID))).getNextStartedActivityForResult());
		ShadowActivity.IntentForResult loginAsked = Shadows.shadowOf(pay).getNextStartedActivityForResult();
		assertEquals(QZoneOpenSdkLoginActivity.class.getName(), loginAsked.intent.getComponent().getClassName());

		QZoneOpenSdkLoginActivity hostLogin = Robolectric.buildActivity(QZoneOpenSdkLoginActivity.class, loginAsked.intent).setup().get();
		// The test relies on the form's child order: the first child is the account field and the
		// third is clicked to sign in.
		ViewGroup form = (ViewGroup) ((ViewGroup) hostLogin.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) form.getChildAt(0)).setText(String.valueOf(UIN));
		form.getChildAt(2).performClick();
		// Kept to hand to the pay screen after the empty result below.
		Intent signedIn = Shadows.shadowOf(hostLogin).getResultIntent();

		// A sign-in that gives no account leaves the screen as it was.
		Shadows.shadowOf(pay).receiveResult(loginAsked.intent, Activity.RESULT_OK, new Intent());
		assertFalse(pay.isFinishing());

		// The real sign-in's result lets the pay screen finish with code 0 and an access token.
		Shadows.shadowOf(pay).receiveResult(loginAsked.intent, Activity.RESULT_OK, signedIn);
		awaitFinish(pay);
		assertEquals(0, errorCode(pay));
		assertTrue(new JSONObject(Shadows.shadowOf(pay).getResultIntent().getStringExtra("key_response")).has("access_token"));
	}

	@Test
	public void theAgentTellsWhatItDoes() {
		// action_check asks whether action_invite is supported; the screen closes at once with
		// "support":true in its response.
		PluginActivity check = opened(Shadows.shadowOf(agent("action_check", "action", "action_invite"))
				.getNextStartedActivityForResult());
		assertTrue(check.isFinishing());
		assertTrue(Shadows.shadowOf(check).getResultIntent().getStringExtra("key_response").contains("\"support\":true"));
	}

	@Test
	public void theEncryptedTokenKeptForAnOpenid() throws Exception {
		// The token kept for OPENID is TOKEN, while the request below passes OLD.
		OpensdkPreference.getGlobalPreference(RuntimeEnvironment.getApplication(), "openid_encrytoken").edit()
				.putString("OPENID", "TOKEN").commit();
		Bundle params = new Bundle();
		params.putString("openid", "OPENID");
		params.putString("encry_token", "OLD");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PluginActivity.class)
				.putExtra(PluginActivity.EXTRA_PLUGIN, ControlPlugin.class.getName()).putExtra("to", "TO_ENCRYTOKEN")
				.putExtra("key_params", params);
		PluginActivity token = Robolectric.buildActivity(PluginActivity.class, intent).setup().get();
		assertEquals(0, errorCode(token));
		// The answer carries the kept TOKEN, not the OLD passed in.
		assertEquals("TOKEN", new JSONObject(Shadows.shadowOf(token).getResultIntent().getStringExtra("key_response"))
				.getString("encrytoken"));

		// The same intent with key_action action_check_token; the test expects ERROR_TOKEN for it.
		PluginActivity check = Robolectric.buildActivity(PluginActivity.class,
				intent.putExtra("key_action", "action_check_token")).setup().get();
		assertEquals(NewEncryTokenActivity.ERROR_TOKEN, errorCode(check));
	}

	@Test
	public void aSocialActionForAnAccountNotYetKnownIsCheckedOnTheServer() throws Exception {
		// Signed in, but the agent has not yet mapped this openid to an account.
		String sid = signIn();
		String openid = AppCenterServer.openid(UIN, APP_ID);
		PluginActivity agent = agent("action_grade", "appid", APP_ID, "oauth_consumer_key", APP_ID, "hopenid", openid);
		// The grade screen is opened only after the server answers; peek waits without taking it
		// off the shadow's list.
		Loopers.idleUntil(() -> Shadows.shadowOf(agent).peekNextStartedActivityForResult() != null);
		Intent grade = Shadows.shadowOf(agent).getNextStartedActivityForResult().intent;
		assertEquals(AppGradeActivity.class.getName(), grade.getStringExtra(PluginActivity.EXTRA_FRAGMENT));
		assertEquals(sid, grade.getBundleExtra("key_params").getString("encrytoken"));
		// The server's check also maps the openid to UIN in CommonDataAdapter.
		assertEquals(UIN, CommonDataAdapter.getInstance().getUinByOpenid(openid));
	}

	@Test
	public void theAgentTellsTheServersRefusalFromNoNetwork() throws Exception {
		signIn();
		// App "999" is not known to the server; the test expects code 110002.
		PluginActivity unknownApp = agent("action_grade", "appid", "999", "hopenid", AppCenterServer.openid(UIN, "999"));
		awaitFinish(unknownApp);
		assertEquals(110002, errorCode(unknownApp));

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network; the same request must now end with code -9.
		Shadows.shadowOf(cm).setActiveNetworkInfo(null);
		PluginActivity offline = agent("action_grade", "appid", APP_ID, "hopenid", AppCenterServer.openid(UIN, APP_ID));
		awaitFinish(offline);
		assertEquals(-9, errorCode(offline));
	}
}
