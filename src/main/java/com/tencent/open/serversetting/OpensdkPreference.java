package com.tencent.open.serversetting;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The plug-in's preference files, kept in the host's application so that they outlive a plug-in
 * update.
 */
public class OpensdkPreference {

	public static SharedPreferences getGlobalPreference(Context context, String name) {
		// The application context gives every caller the same file and holds no Activity;
		// MODE_PRIVATE keeps it to this app.
		return context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
	}
}
