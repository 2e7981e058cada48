package com.tencent.open.adapter;

import android.content.Context;
import android.content.pm.PackageManager;

import com.qzonex.app.QzoneApi;
import com.tencent.component.utils.event.Event;
import com.tencent.component.utils.event.EventCenter;
import com.tencent.component.utils.event.IObserver;
import com.tencent.component.plugin.Plugin;
import com.tencent.open.appstore.AppInfo;
import com.tencent.open.appstore.RecentAppHelper;
import com.tencent.open.business.base.Constants;
import com.tencent.open.serversetting.OpensdkPreference;

/**
 * The plug-in's shared state: the plug-in and its context, the host's context, the account signed
 * in on the host, the openid-to-uin store, the web page shown last, the unread app feeds and the
 * new apps.
 */
public class CommonDataAdapter {

	/** Where the uin of the last account signed in is kept. */
	private static final String UIN_RESTORE_STORE = "uin_restore";
	private static final String KEY_UIN = "uin";

	/** The public "platform" parameter of the app centre's CGIs. */
	private static final String PLATFORM = "21";

	private static CommonDataAdapter sInstance;

	private Plugin mPlugin;
	private Context mQzContext;
	private Context mPluginContext;
	private String mWebviewUrl;

	private long mUin;
	private String mSid;
	/** Whether the app centre has news to mark on the host's tab; shown, the tab clears it. */
	private volatile boolean mHasNewTip;
	/** Unread app feeds, as the host's "unreadCount" event last gave them. */
	private volatile long mAppFeedCount;

	/**
	 * Registered once, since the only instance is built under getInstance's lock. The event's
	 * params must be a Number, or the cast throws.
	 */
	private CommonDataAdapter() {
		EventCenter.getInstance().addObserver(new IObserver.post() {
			@Override
			public void onEventPostThread(Event event) {
				mAppFeedCount = ((Number) event.params).longValue();
			}
		}, "unreadCount", new int[] { 1 });
	}

	public static synchronized CommonDataAdapter getInstance() {
		if (sInstance == null) {
			sInstance = new CommonDataAdapter();
		}
		return sInstance;
	}

	public void setPlugin(Plugin plugin) {
		mPlugin = plugin;
	}

	public void setQzContext(Context context) {
		mQzContext = context;
	}

	/** The host's (global) context. */
	public Context getQzContext() {
		return mQzContext;
	}

	public void setPluginContext(Context context) {
		mPluginContext = context;
	}

	public Context getPluginContext() {
		return mPluginContext;
	}

	/** The plug-in's context, or the host's before the plug-in has one. */
	public Context getContext() {
		// Falls back to the host's context, so callers get null only when neither context has been
		// set.
		return mPluginContext != null ? mPluginContext : mQzContext;
	}

	/** The host's package name. */
	public String getPackageName() {
		return mQzContext.getPackageName();
	}

	public int getFragmentContainerId() {
		return Constants.FRAGMENT_CONTAIN_ID;
	}

	/** The uin of the account signed in on the host, 0 when there is none. */
	public long getUin() {
		// Returns mUin as the callback last left it. The value is current only if the callback has
		// run by the time this line is reached.
		readCurrentUser();
		return mUin;
	}

	/** The uin of the last account that was signed in on the host, 0 when there was none. */
	public long getUinRestore() {
		return OpensdkPreference.getGlobalPreference(getContext(), UIN_RESTORE_STORE).getLong(KEY_UIN, 0);
	}

	/** The sid (key string) of the account signed in on the host, null when there is none. */
	public String getSid() {
		readCurrentUser();
		return mSid;
	}

	public String getKeyStr() {
		return getSid();
	}

	public String getPlatform() {
		return PLATFORM;
	}

	/** The host's version name. */
	public String getVersion() {
		return versionOf(mQzContext);
	}

	public String getPluginVersion() {
		return versionOf(getContext());
	}

	public String getWebviewUrl() {
		return mWebviewUrl;
	}

	/** The URL of the web page shown last. */
	public void setWebviewUrl(String url) {
		mWebviewUrl = url;
	}

	public void setHasNewTip(boolean hasNewTip) {
		mHasNewTip = hasNewTip;
	}

	/** The apps the server recommends among the recent apps, which the user has not opened yet. */
	public long getNewAppCount() {
		long count = 0;
		for (AppInfo app : RecentAppHelper.getInstance().checkRecentAppList()) {
			// Only apps flagged isRecom are counted. An empty list gives 0.
			count += app.isRecom ? 1 : 0;
		}
		return count;
	}

	public long getAppFeedCount() {
		return mAppFeedCount;
	}

	public void setUinByOpenid(String openid, long uin) {
		// The openid is the key, so a second call for the same openid replaces its uin. commit()
		// writes before returning.
		OpensdkPreference.getGlobalPreference(getContext(), Constants.KEY_UIN_OPENID_STORE).edit()
				.putLong(openid, uin).commit();
	}

	/** The uin cached for an openid, 0 when none is. */
	public long getUinByOpenid(String openid) {
		return OpensdkPreference.getGlobalPreference(getContext(), Constants.KEY_UIN_OPENID_STORE)
				.getLong(openid, 0);
	}

	private void readCurrentUser() {
		QzoneApi.getCurrentUser(new QzoneApi.UserSigCallback() {
			@Override
			public void onGetSigFinished(String openId, long uin, String nickName, String sid) {
				// A uin of -1 is stored as 0, so 0 is the only "none" value. With no account, the
				// sid is dropped as well.
				mUin = uin == -1L ? 0 : uin;
				mSid = mUin == 0 ? null : sid;
				// Written only when the account changes, and never with 0. After a sign-out,
				// getUinRestore still gives the last account.
				if (mUin != 0 && mUin != getUinRestore()) {
					OpensdkPreference.getGlobalPreference(getContext(), UIN_RESTORE_STORE).edit()
							.putLong(KEY_UIN, mUin).commit();
				}
			}
		});
	}

	private static String versionOf(Context context) {
		try {
			// Null when the package manager does not know the context's package.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
