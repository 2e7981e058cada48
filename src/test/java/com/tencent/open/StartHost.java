package com.tencent.open;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.qzonex.app.QzoneApi;
import com.tencent.component.plugin.PluginActivity;
import com.tencent.component.plugin.PluginDAO;

import appcenter.AppCenterServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The README's start command (not part of the test run): starts the app-centre server stand-in as
 * the test environment and shows the host's plug-in activity under Robolectric with -Dplugin=CLASS and/or
 * -Dfragment=CLASS (shown in place of the plug-in's fragment) and -Dextras=key=value,... (key=int:N for an int, key=list:A|B for a list of
 * strings, key_params.NAME=VALUE for an entry of the Bundle key_params), with the account -Duin=UIN signed in, prints the texts the screen shows (or the result it closed with, and the screen it opened), and
 * saves it as target/screen.png; with -Dplugin, -Ddao=set:KEY (bundle -Ddaoextras=...) or -Ddao=get:KEY
 * then calls the plug-in's DAO as the host does.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartHost {

	@Test
	public void start() throws Exception {
		// The app-centre server stand-in, on a free port of this machine, as the test environment,
		// and the host's and plug-in's contexts, which the plug-in's onCreate gives CommonDataAdapter.
		AppCenterServer server = Loopers.startServer();
		// The device's external storage, where downloads go, is mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		System.out.println("app-centre server: " + server.getAddress());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PluginActivity.class);
		Bundle extras = new Bundle();
		if (System.getProperty("plugin") != null) {
			intent.putExtra(PluginActivity.EXTRA_PLUGIN, System.getProperty("plugin"));
		}
		if (System.getProperty("fragment") != null) {
			intent.putExtra(PluginActivity.EXTRA_FRAGMENT, System.getProperty("fragment"));
		}
		String sid = null;
		if (System.getProperty("uin") != null) {
			// An account signed in on the host, and so on the server.
			long uin = Long.parseLong(System.getProperty("uin"));
			// Keeps the sid the login returns; key_params carries it as encrytoken below.
			sid = QzoneApi.login(uin, "user" + uin);
		}
		Bundle keyParams = new Bundle();
		put(System.getProperty("extras", ""), extras, keyParams);
		// key_params is added only when -Dextras named some key_params.NAME entry; a signed-in
		// account alone never creates it.
		if (!keyParams.isEmpty()) {
			if (sid != null) {
				// As the agent gives its screens the account's key, and as an app knows its user's openid.
				keyParams.putString("keytype", "512");
				keyParams.putString("encrytoken", sid);
				// A hopenid given in -Dextras is kept; otherwise it is derived from uin and
				// oauth_consumer_key.
				if (!keyParams.containsKey("hopenid")) {
					keyParams.putString("hopenid", AppCenterServer.openid(Long.parseLong(System.getProperty("uin")),
							keyParams.getString("oauth_consumer_key")));
				}
			}
			extras.putBundle("key_params", keyParams);
		}
		intent.putExtras(extras);
		PluginActivity activity = Robolectric.buildActivity(PluginActivity.class, intent).setup().get();
		// Twenty rounds of 100 ms, about two seconds, give the plug-in's background work time to
		// answer and post back.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		if (System.getProperty("dao") != null) {
			// The host talks to the plug-in it loaded: set:KEY with -Ddaoextras=key=value,..., or get:KEY.
			String[] call = System.getProperty("dao").split(":", 2);
			PluginDAO dao = activity.getPlugin().getDAO();
			Bundle bundle = new Bundle();
			// The same Bundle is passed as both targets, so a key_params.NAME entry lands in it
			// too, under NAME.
			put(System.getProperty("daoextras", ""), bundle, bundle);
			System.out.println("dao " + call[0] + " " + call[1] + ": "
					+ ("set".equals(call[0]) ? dao.set(call[1], bundle) : dao.get(call[1], null)));
			for (int i = 0; i < 20; i++) {
				Thread.sleep(100);
				ShadowLooper.idleMainLooper();
			}
		}
		View root = activity.getWindow().getDecorView();
		System.out.println("screen: " + (activity.isFinishing() ? "closed" : "shown"));
		if (activity.isFinishing()) {
			Intent result = Shadows.shadowOf(activity).getResultIntent();
			System.out.println("result: " + Shadows.shadowOf(activity).getResultCode() + " "
					+ (result == null ? "" : result.getExtras()));
		}
		Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
		if (next != null) {
			System.out.println("opened: " + next.getComponent().getClassName() + " " + next.getExtras());
		}
		printTexts(root);
		// The bitmap takes the decor view's laid-out size; NATIVE graphics mode is what makes the
		// canvas draw real pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, so a missing target directory there makes
		// FileOutputStream throw.
		File png = new File("target/screen.png");
		try (OutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture: " + png.getAbsolutePath());
		server.stop();
	}

	/** Puts "key=value,..." (key=int:N, key=list:A|B; key_params.NAME=VALUE into keyParams) into extras. */
	private static void put(String spec, Bundle extras, Bundle keyParams) {
		// Values cannot hold a comma, because the spec is split on every one.
		for (String pair : spec.split(",")) {
			int eq = pair.indexOf('=');
			// An empty spec splits into one empty string with no '=', so nothing is put; a pair
			// with no name (eq is 0) is skipped too.
			if (eq > 0) {
				String name = pair.substring(0, eq);
				String value = pair.substring(eq + 1);
				Bundle target = extras;
				if (name.startsWith("key_params.")) {
					target = keyParams;
					name = name.substring("key_params.".length());
				}
				if (value.startsWith("int:")) {
					// A value after "int:" that is not a number throws NumberFormatException.
					target.putInt(name, Integer.parseInt(value.substring(4)));
				} else if (value.startsWith("list:")) {
					// List items are split on '|'; "list:" alone gives a list of one empty string.
					target.putStringArrayList(name, new ArrayList<String>(Arrays.asList(value.substring(5).split("\\|"))));
				} else {
					target.putString(name, value);
				}
			}
		}
	}

	/**
	 * Walks the view tree depth-first, skipping a view that is not VISIBLE together with all its
	 * children; a WebView is printed as the URL last loaded into it.
	 */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof WebView) {
			System.out.println("web page: " + Shadows.shadowOf((WebView) view).getLastLoadedUrl());
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("text: " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
