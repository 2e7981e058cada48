/*
 * Turns the host's key/value calls into actions. "push" shows a push message through AppClient,
 * the three tab keys post a message to the current app store tab screen, and the download keys
 * hand their Bundle to a new PluginDownloadHelper. set returns false for every key, get answers
 * only "webviewCurrentUrl", and delete does nothing.
 */
package com.tencent.open.adapter;

import android.os.Bundle;

import com.tencent.component.plugin.PluginDAO;
import com.tencent.open.appcommon.AppClient;
import com.tencent.open.appstore.AppStoreTabActivity;
import com.tencent.open.base.FragmentUtils;
import com.tencent.open.base.LogUtility;
import com.tencent.open.downloadnew.common.PluginDownloadHelper;

import java.util.List;

public class ControlPluginDao extends PluginDAO {

	private final static String LOG_TAG = "ControlPluginDao";
	
	private static final String DAO_TAB_CLICK = "tab_click";
	private static final String DAO_TAB_ACTIVE = "tab_active";
	private static final String DAO_TAB_REACTIVE = "tab_reactive_external";
	private static final String DAO_PUSH = "push";
	
	@Override
	public boolean set(String key, Object value) {

		LogUtility.i(LOG_TAG, "key=" + key + " value= " + value);
		if (DAO_PUSH.equals(key)) {
			// For push and for the download keys, value must be a Bundle or this cast throws. The
			// push call passes null and an empty string as two of its arguments.
			Bundle b =(Bundle) value;
			String title = b.getString("push_title");
			String text = b.getString("push_content");
			String info =  b.getString("push_url");
			AppClient.onPushMsg( CommonDataAdapter.getInstance().getQzContext() , null, title, text, "", info);

		} else if (DAO_TAB_CLICK.equals(key) || DAO_TAB_ACTIVE.equals(key) || DAO_TAB_REACTIVE.equals(key)) {
			// The tab keys go to the live app store tab screen, if there is one.
			if (FragmentUtils.sTabFragment instanceof AppStoreTabActivity) {
				// Each key picks its own message code. For example, "tab_reactive_external" falls
				// through both tests to MSG_WHAT_TABREACTIVITY.
				int what = DAO_TAB_CLICK.equals(key) ? AppStoreTabActivity.MSG_WHAT_TABCLICKWHENACTIVITY
						: DAO_TAB_ACTIVE.equals(key) ? AppStoreTabActivity.MSG_WHAT_TABACTIVITY
								: AppStoreTabActivity.MSG_WHAT_TABREACTIVITY;
				((AppStoreTabActivity) FragmentUtils.sTabFragment).getNotifyHandler().sendEmptyMessage(what);
			}
		} else if ( "do_download".equals(key) || "check_download_status".equals(key) || "do_onresume".equals(key) ){
			Bundle bundle = (Bundle) value;
			// The key is written into the caller's Bundle as "key_action" so the helper knows
			// which of the three operations to perform. The caller's Bundle is changed in place.
			bundle.putString("key_action", key);
			PluginDownloadHelper helper = new PluginDownloadHelper( CommonDataAdapter.getInstance().getQzContext() ,  bundle );
			helper.processQzoneRequest();
		}

		return false;
	}

	@Override
	public Object get(String key, Object defaultValue) {
		Object obj = null;

		if ( key.equals("webviewCurrentUrl") ){
			obj = CommonDataAdapter.getInstance().getWebviewUrl();
		}else
			obj = new Object();

		return obj;
	}

	private static <T> boolean isEmpty(List<T> array) {
		return array == null ? true : array.size() == 0;
	}

	@Override
	public boolean delete(String key) {
		return false;
	}


}
