// Stand-in for the host app's plug-in framework: gives a plug-in the host's own (global) context.
package com.tencent.component.plugin;

import android.content.Context;

public class PluginManager {

	private static PluginManager sInstance;

	private final Context mGlobalContext;

	private PluginManager(Context context) {
		mGlobalContext = context.getApplicationContext();
	}

	public static synchronized PluginManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new PluginManager(context);
		}
		return sInstance;
	}

	public Context getGlobalContext() {
		return mGlobalContext;
	}
}
