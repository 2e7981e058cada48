package com.tencent.open.appfeed;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.tencent.open.appcommon.AppStoreBaseActivity;

/**
 * The app feed page: the messages of the social apps of the channel "channelId".
 */
public class AppFeedListActivity extends AppStoreBaseActivity {

	/** Told when the page has loaded, or failed to. */
	public interface OnLoadListener {
		void onLoad(boolean success);
	}

	private OnLoadListener mOnLoadListener;

	public static AppFeedListActivity getInstance(FragmentActivity activity, Bundle args) {
		AppFeedListActivity page = new AppFeedListActivity();
		page.setArguments(args);
		return page;
	}

	public void setOnLoadListener(OnLoadListener listener) {
		mOnLoadListener = listener;
	}

	@Override
	protected void onPageLoaded(boolean success) {
		// The listener is optional; without one the load result is dropped.
		if (mOnLoadListener != null) {
			mOnLoadListener.onLoad(success);
		}
	}

	@Override
	protected String getUrl() {
		// A missing "channelId" argument gives the literal text "channelId=null" in the URL.
		return "sd://qapp_social_apps.html?channelId=" + getArguments().getString("channelId");
	}
}
