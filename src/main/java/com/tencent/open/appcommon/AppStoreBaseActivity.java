package com.tencent.open.appcommon;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tencent.component.plugin.PluginFragment;
import com.tencent.open.R;
import com.tencent.open.adapter.CommonDataAdapter;
import com.tencent.open.appcommon.js.BaseJsCallBack;
import com.tencent.open.appstore.OnRefreshListener;
import com.tencent.open.appstore.OnUpdateCountListener;
import com.tencent.open.appstore.PopMenu;
import com.tencent.open.serversetting.ServerSetting;

/**
 * An app store page: a web page whose script reaches the app centre through {@link BaseJsCallBack}
 * (as the object {@link #JS_INTERFACE}). A page whose layout has a title bar gets a back button and
 * a "more" button that opens the recent-apps menu.
 */
public abstract class AppStoreBaseActivity extends PluginFragment {

	public static final String JS_INTERFACE = "QzoneAppJs";

	/** Whether an app store page is in front. */
	private static volatile boolean sResuming;

	protected WebView mWebView;
	private PopMenu mPopMenu;
	private OnUpdateCountListener mOnUpdateCountListener;
	private OnRefreshListener mOnRefreshListener;

	/** The page to show, "sd://NAME" or a URL. */
	protected abstract String getUrl();

	protected int getLayoutId() {
		return R.layout.com_tencent_open_embeded_webview;
	}

	/** The kind of page, as the recent-apps menu tells them apart. */
	protected int getPageType() {
		return PopMenu.NORMAL_PAGE;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(getLayoutId(), container, false);
		mWebView = (WebView) root.findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Added before the first load so the page's script finds the object as soon as it runs.
		mWebView.addJavascriptInterface(new BaseJsCallBack(this), JS_INTERFACE);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Every page started is recorded, including links followed inside the view, not
				// only the first URL set below.
				CommonDataAdapter.getInstance().setWebviewUrl(url);
				if (mOnRefreshListener != null) {
					mOnRefreshListener.isRefreshing(true);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (mOnRefreshListener != null) {
					mOnRefreshListener.isRefreshing(false);
				}
				// Called for every finished page, so it may follow a failure already reported
				// through onReceivedError.
				onPageLoaded(true);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				onPageLoaded(false);
			}
		});
		View back = root.findViewById(R.id.btn_title_bar_back);
		// Only layouts with a title bar have a back button, and such layouts must also have the
		// right button.
		if (back != null) {
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getActivity().finish();
				}
			});
			root.findViewById(R.id.btn_title_bar_right).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The menu is made on the first tap and kept for later ones.
					if (mPopMenu == null) {
						mPopMenu = new PopMenu(AppStoreBaseActivity.this, getPageType());
					}
					mPopMenu.showPopupWindow(v);
				}
			});
		}
		// A page name is first turned into its URL, then mapped to the server environment.
		String url = ServerSetting.getInstance().getEnvUrl(Common.getPageUrl(getUrl()));
		CommonDataAdapter.getInstance().setWebviewUrl(url);
		mWebView.loadUrl(url);
		return root;
	}

	/** The page has loaded, or failed to. */
	protected void onPageLoaded(boolean success) {
	}

	/** Runs a script, such as "javascript:QzoneApp.fire(...)", in the page. */
	public void loadJSInterface(String jsUrl) {
		// Valid only once the view has been created.
		mWebView.loadUrl(jsUrl);
	}

	/** Loads the page again, as its tab asks. */
	public void refreshViewFromTab() {
		// Null before the view is created, when there is nothing to reload.
		if (mWebView != null) {
			mWebView.reload();
		}
	}

	public void setOnUpdateCountListener(OnUpdateCountListener listener) {
		mOnUpdateCountListener = listener;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	public static void setResuming(boolean resuming) {
		sResuming = resuming;
	}

	public static boolean isResuming() {
		return sResuming;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag is static, so with two pages the one that pauses last clears it for both.
		setResuming(true);
	}

	@Override
	public void onPause() {
		super.onPause();
		setResuming(false);
	}
}
