package com.tencent.open.appfeed;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.open.R;
import com.tencent.open.appcommon.ThemeSwitch;

/**
 * One row of the shield list: the app's icon, its name and whether its feeds are blocked.
 */
public class AppShieldView extends FrameLayout {

	/**
	 * These fields are package-private so that AppShieldViewBuilder fills them. mData also tells a
	 * late icon which row is still current.
	 */
	AppShieldData mData;
	final ImageView mIcon;
	final TextView mName;
	final ImageView mCheck;

	public AppShieldView(Context context) {
		super(context);
		// Chosen once, at inflation: a row keeps its layout after the theme changes.
		boolean dark = ThemeSwitch.getSwitch() == 0 && ThemeSwitch.getTheme().equals("dark");
		LayoutInflater.from(context).inflate(
				dark ? R.layout.qz_app_shield_list_item_dark : R.layout.qz_app_shield_list_item_light, this, true);
		mIcon = (ImageView) findViewById(R.id.appicon);
		mName = (TextView) findViewById(R.id.app_name);
		mCheck = (ImageView) findViewById(R.id.shield_check);
	}

	/** The app this row shows, or null before one is set. */
	public AppShieldData getShieldData() {
		return mData;
	}
}
