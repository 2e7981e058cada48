package com.tencent.open.appstore;

import android.os.Bundle;

import com.tencent.open.appcommon.AppStoreBaseActivity;

/**
 * The app store's home page.
 */
public class AppStoreIndexActivity extends AppStoreBaseActivity {

	public static AppStoreIndexActivity getInstance(Bundle args) {
		AppStoreIndexActivity page = new AppStoreIndexActivity();
		page.setArguments(args);
		return page;
	}

	@Override
	protected String getUrl() {
		return "sd://qapp_center_index.htm";
	}
}
