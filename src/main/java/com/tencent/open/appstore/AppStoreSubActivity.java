package com.tencent.open.appstore;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.tencent.open.R;
import com.tencent.open.adapter.CommonDataAdapter;
import com.tencent.open.appcommon.AppStoreBaseActivity;
import com.tencent.open.base.FragmentUtils;

/**
 * An app store sub page, such as my apps or an app's detail: the page {@link #APP_URL} with the
 * query parameters {@link #APP_PARAMS} ("&amp;name=value...") added. When it is already on top it is shown again with the new page.
 */
public class AppStoreSubActivity extends AppStoreBaseActivity {

	public static final String APP_URL = "APP_URL";
	public static final String APP_PARAMS = "APP_PARAMS";

	public static AppStoreSubActivity getInstance(FragmentActivity activity, Bundle args) {
		Fragment top = FragmentUtils.getTopFragment(activity, CommonDataAdapter.getInstance().getFragmentContainerId());
		AppStoreSubActivity page;
		// The page on top is reused: it is detached so that it can be attached again with the
		// merged arguments.
		if (top instanceof AppStoreSubActivity) {
			page = (AppStoreSubActivity) top;
			FragmentUtils.reuseFragment(activity, page);
		} else {
			page = new AppStoreSubActivity();
		}
		if (page.getArguments() == null) {
			page.setArguments(args);
		} else {
			// putAll lets new keys overwrite old ones. Keys absent from args keep their old
			// values, such as a previous APP_PARAMS.
			page.getArguments().putAll(args);
		}
		return page;
	}

	/** A page shown in a tab of the tab screen ("indextab") has no title bar of its own. */
	@Override
	protected int getLayoutId() {
		// A missing "indextab" reads as false, which gives the sub-page layout.
		return getArguments().getBoolean("indextab") ? super.getLayoutId() : R.layout.com_tencent_open_embeded_webview_sub;
	}

	@Override
	protected int getPageType() {
		String url = getUrl();
		// "myapp" is checked first, so a URL with both names gives MYAPP_PAGE.
		return url.contains("myapp") ? PopMenu.MYAPP_PAGE
				: url.contains("social_apps") ? PopMenu.FEED_MESSAGE_PAGE : PopMenu.NORMAL_PAGE;
	}

	@Override
	protected String getUrl() {
		String url = getArguments().getString(APP_URL);
		String params = getArguments().getString(APP_PARAMS);
		if (params != null) {
			url += url.contains("?") ? params : "?" + params.replaceFirst("^&", "");
		}
		return url;
	}
}
