package com.tencent.open.appcommon;

import android.content.res.Configuration;

import com.tencent.open.adapter.CommonDataAdapter;

/**
 * The theme the app centre's screens follow: the host's night mode gives "dark", else "light".
 */
public class ThemeSwitch {

	/** 0 while the screens follow the host's theme. */
	public static int getSwitch() {
		return 0;
	}

	public static String getTheme() {
		// Keeps only the night bits of uiMode; an undefined night mode also gives "light".
		int night = CommonDataAdapter.getInstance().getQzContext().getResources().getConfiguration().uiMode
				& Configuration.UI_MODE_NIGHT_MASK;
		return night == Configuration.UI_MODE_NIGHT_YES ? "dark" : "light";
	}
}
