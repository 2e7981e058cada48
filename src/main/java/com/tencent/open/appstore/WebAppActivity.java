/*
 * Shows a web app as a fragment built with the caller's arguments. The page is "strUrl" in the
 * sub-page layout with its own title bar. The title bar's text, right button and visibility are
 * set from the arguments after the base view is created.
 */
package com.tencent.open.appstore;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.open.R;
import com.tencent.open.appcommon.AppStoreBaseActivity;

/**
 * A web app: its page ("strUrl") under its name ("appName"), with the recent-apps button when
 * "showQuickBar" is 1, and with no title bar at all when "fullScreen" is 1.
 */
public class WebAppActivity extends AppStoreBaseActivity {

	public static WebAppActivity getInstance(Bundle args) {
		WebAppActivity page = new WebAppActivity();
		page.setArguments(args);
		return page;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = super.onCreateView(inflater, container, savedInstanceState);
		// Set by getInstance; a fragment built any other way has null arguments, and the lookups
		// below would throw.
		Bundle args = getArguments();
		((TextView) root.findViewById(R.id.tv_title_bar_title)).setText(args.getString("appName"));
		// Only the string "1" shows the button; a missing key or any other value hides it.
		root.findViewById(R.id.btn_title_bar_right).setVisibility(
				"1".equals(args.getString("showQuickBar")) ? View.VISIBLE : View.GONE);
		// Hides the whole bar, title and button included, whatever showQuickBar says.
		if ("1".equals(args.getString("fullScreen"))) {
			root.findViewById(R.id.title_bar).setVisibility(View.GONE);
		}
		return root;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.com_tencent_open_embeded_webview_sub;
	}

	@Override
	protected int getPageType() {
		return PopMenu.WEB_APP_VIEW;
	}

	@Override
	protected String getUrl() {
		return getArguments().getString("strUrl");
	}
}
