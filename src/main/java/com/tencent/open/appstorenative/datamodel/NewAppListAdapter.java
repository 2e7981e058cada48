/*
 * Shows the new apps the same way as the hot apps, only with the new-app row layouts for dark and
 * light themes.
 */
package com.tencent.open.appstorenative.datamodel;

import com.tencent.open.R;
import com.tencent.open.appstorenative.AppStoreListActivity;

/**
 * The rows of the new apps, in their own layout.
 */
public class NewAppListAdapter extends HotAppListAdapter {

	public NewAppListAdapter(AppStoreListActivity activity, String channelId, String via) {
		super(activity, channelId, via);
	}

	@Override
	protected int layout(boolean dark) {
		// Only the layout differs; download states, button clicks and icons work as in
		// HotAppListAdapter.
		return dark ? R.layout.com_tencent_open_appstore_app_list_item_new_dark
				: R.layout.com_tencent_open_appstore_app_list_item_new_light;
	}
}
