// Stand-in for the host app's plug-in framework: the base class of a plug-in that the host loads.
package com.tencent.component.plugin;

import android.content.Context;

/**
 * A plug-in that the host loads: the host gives it its context, calls {@link #onCreate()}, reads
 * its data through {@link #getDAO()} and shows the fragment class named by {@link #getFragment()}.
 */
public abstract class Plugin {

	private Context mContext;

	void attach(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	public void onCreate() {
	}

	public abstract PluginDAO getDAO();

	public abstract String getFragment();
}
