package com.tencent.open.base;

import android.content.Context;

import com.tencent.open.adapter.CommonDataAdapter;

/**
 * Resources of the plug-in and of the host.
 */
public class ResUtils {

	public static String getString(int resId) {
		return CommonDataAdapter.getInstance().getContext().getString(resId);
	}

	/**
	 * The id of a host resource given as "R.type.name", e.g. "R.id.title_bar"; 0 when the host has
	 * none.
	 */
	public static int getQzoneResId(String name) {
		// "R.id.title_bar" gives the type "id" and the name "title_bar"; any other count of dots
		// gives 0.
		String[] parts = name.split("\\.");
		if (parts.length != 3) {
			return 0;
		}
		Context host = CommonDataAdapter.getInstance().getQzContext();
		// Looked up in the host's package, not the plug-in's.
		return host.getResources().getIdentifier(parts[2], parts[1], host.getPackageName());
	}
}
