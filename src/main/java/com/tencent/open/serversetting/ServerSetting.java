package com.tencent.open.serversetting;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.tencent.open.adapter.CommonDataAdapter;
import com.tencent.open.business.base.Constants;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Maps every request URL to the server environment chosen in ServerSettingActivity: release keeps
 * the URL, experience sends it to the "exp." host of the same name, and test sends it over HTTP to
 * the test server, whose address is the setting {@link #KEY_TEST_SERVER} (this machine by default).
 */
public class ServerSetting {

	public static final int ENVIRONMENT_RELEASE = 0;
	public static final int ENVIRONMENT_TEST = 1;
	public static final int ENVIRONMENT_EXPERIENCE = 2;

	/** Setting: host[:port] of the test server. */
	public static final String KEY_TEST_SERVER = "OpenTestServer";
	private static final String DEFAULT_TEST_SERVER = "localhost:8080";
	private static final String EXPERIENCE_HOST_PREFIX = "exp.";

	/**
	 * Groups: the scheme, then host[:port] up to the first /, ? or #, then the rest. DOTALL lets
	 * the rest span line breaks.
	 */
	private static final Pattern URL = Pattern.compile("^(https?)://([^/?#]+)(.*)$", Pattern.DOTALL);

	private static ServerSetting sInstance;

	public static synchronized ServerSetting getInstance() {
		if (sInstance == null) {
			sInstance = new ServerSetting();
		}
		return sInstance;
	}

	public int getEnvironment() {
		return preferences().getInt(Constants.KEY_OPEN_ENV, ENVIRONMENT_RELEASE);
	}

	public void setEnvironment(int environment) {
		// commit writes at once, so the next getEnvironment already sees the choice.
		preferences().edit().putInt(Constants.KEY_OPEN_ENV, environment).commit();
	}

	/** The URL in the chosen environment; placeholders such as %s and %d are kept. */
	public String getEnvUrl(String url) {
		// For host h, path p and query q: test gives http, the test server, then p and q;
		// experience keeps the scheme, turns h into exp.h and keeps p and q.
		Matcher m = URL.matcher(url);
		int environment = getEnvironment();
		// URLs that are not http or https with a host come back as they are in any environment.
		if (environment == ENVIRONMENT_RELEASE || !m.matches()) {
			return url;
		}
		if (environment == ENVIRONMENT_TEST) {
			// The scheme and host are replaced by http and the test server; the path and query are
			// kept.
			return "http://" + preferences().getString(KEY_TEST_SERVER, DEFAULT_TEST_SERVER) + m.group(3);
		}
		String host = m.group(2);
		// A host that already starts with "exp." is left alone, so the prefix is never doubled.
		return host.startsWith(EXPERIENCE_HOST_PREFIX) ? url
				: m.group(1) + "://" + EXPERIENCE_HOST_PREFIX + host + m.group(3);
	}

	/** As {@link #getEnvUrl(String)}; the parameters are sent as they are. */
	public String getEnvUrl(String url, Bundle params) {
		// The parameters play no part in the URL.
		return getEnvUrl(url);
	}

	public String getServerUrl(String url, Bundle params) {
		return getEnvUrl(url, params);
	}

	private SharedPreferences preferences() {
		return OpensdkPreference.getGlobalPreference(CommonDataAdapter.getInstance().getContext(),
				Constants.KEY_OPEN_SETTING);
	}
}
