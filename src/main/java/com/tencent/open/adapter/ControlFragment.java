/*
 * Routes a launch request to a screen, chosen by the "to" string in the fragment arguments or in a
 * later intent's extras. The fragment has no view of its own and makes the host activity
 * translucent, so it only dispatches. Most targets become fragments handed to the activity through
 * FragmentUtils. Download requests go to a PluginDownloadHelper kept in mDownloadHelper, which
 * also receives the resume and destroy callbacks. Detail requests go to AppClient. Missing
 * arguments or an unknown target finish the activity, while the three farm-game targets leave it
 * open and do nothing.
 */
package com.tencent.open.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qzonex.app.SecurityRankSupplier;
import com.tencent.component.plugin.PluginFragment;
import com.tencent.open.agent.NewAgentActivity;
import com.tencent.open.agent.NewEncryTokenActivity;
import com.tencent.open.agent.TestActivity;
import com.tencent.open.appcommon.AppClient;
import com.tencent.open.appcommon.Common;
import com.tencent.open.appfeed.AppShieldSettingActivity;
import com.tencent.open.appstore.AppStoreIndexActivity;
import com.tencent.open.appstore.AppStoreSubActivity;
import com.tencent.open.appstore.WebAppActivity;
import com.tencent.open.base.FragmentUtils;
import com.tencent.open.base.LogUtility;
import com.tencent.open.downloadnew.common.PluginDownloadHelper;
import com.tencent.open.serversetting.ServerSettingActivity;

public class ControlFragment extends PluginFragment implements
		SecurityRankSupplier {
	// the action
	//这个类的使命就是路由
	public static final String KEY_TO = "to";

	public static final String TO_OPEN_DOWNLOAD = "TO_DOWNLOAD";

	public static final String TO_APPSTORE = "TO_APPSTORE";
	public static final String TO_APPSTORE_SUB = "TO_APPSTORE_SUB";

	public static final String TO_APPSHIELD = "TO_APPSHIELD";

	public static final String TO_DOWNLOAD_TO_APPDETAIL = "TO_DOWNLOAD_TO_APPDETAIL";
	
	public static final String TO_WEBAPP = "TO_WEBAPP";

	public static final String TO_DETAIL = "TO_DETAIL";

	public static final String TO_TEST = "TO_TEST";
	
	public static final String TO_AGENT = "TO_AGENT";
	public static final String TO_ENCRYTOKEN = "TO_ENCRYTOKEN";
	public static final String TO_SERVER_SETTING = "TO_SERVER_SETTING";
	
	// 种菜游戏
	public static final String TO_FARM = "TO_FARM";
	public static final String TO_PASTURE = "TO_PASTURE";
	public static final String TO_FLOWER_VINE = "TO_FLOWER_VINE";
	
	

	/**
	 * Set only by a TO_DOWNLOAD route, and a second such route replaces it. When it is null,
	 * onResume and onDestroy forward nothing.
	 */
	private PluginDownloadHelper mDownloadHelper;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The theme is set in onAttach, before onCreate does the routing, because the activity
		// never gets a view from this fragment.
		activity.setTheme(android.R.style.Theme_Translucent_NoTitleBar);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		 LogUtility.v("TIMESTAMP", "ControlFragment onCreate");

		Bundle argument = getArguments();
		
		// Without arguments there is no target, so the activity closes and goToFragment is never
		// called with a null Bundle.
		if ( argument == null ){
			getActivity().finish();
			return ;
		}
		
		goToFragment(argument);

	}
	
	/**
	 * A new intent is routed with the same rules as the first one, using its extras in place of
	 * the fragment arguments; one with no extras has no "to" and closes the activity.
	 */
	public void onNewIntent(Intent intent){
		Bundle extras = intent.getExtras();
		LogUtility.i("Jie", ">>ControlFragment newIntent=" + extras);
		goToFragment(extras != null ? extras : new Bundle());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Returning null gives no UI here, so anything visible comes from the fragments that
		// goToFragment adds.
		return null;
	}

	
	
	private void goToFragment(Bundle arg){
		// key_to may be null. Each comparison calls equals on the constant, so null falls through
		// to the final else and finishes the activity, after initSystemFolder has run.
		String key_to = arg.getString(KEY_TO);
		
		LogUtility.i("Jie", ">>ControlFragment KEY_TO=" +key_to);
		
		// App store sub pages, web apps and server settings are opened without first calling
		// Common.initSystemFolder(). Every other value, including unknown and missing ones, calls it
		// before routing.
		if ( !TO_APPSTORE_SUB.equals( key_to ) && !TO_WEBAPP.equals( key_to ) && !TO_SERVER_SETTING.equals(key_to)  )
			Common.initSystemFolder();

		// Keeps the helper in mDownloadHelper so the later lifecycle callbacks can reach it.
		if (TO_OPEN_DOWNLOAD.equals(key_to)) {
			mDownloadHelper = new PluginDownloadHelper(getActivity(), arg);
			mDownloadHelper.processQzoneRequest();

		} else if (TO_DETAIL.equals(key_to)) {
			String key_appid = arg.getString("appid");
			// When "from" is present, the int extras qzoneAppId, qzoneSubId and from are also
			// passed. Bundle.getInt returns 0 for any of them that is absent.
			if ( arg.containsKey("from") ){
				int appid = arg.getInt("qzoneAppId");
				int sub_id = arg.getInt("qzoneSubId");
				int from = arg.getInt("from");
				AppClient.openAppDetail(getActivity(), key_appid, appid, sub_id,from);
			}else{
				AppClient.openAppDetail(getActivity(), key_appid);
			}

		} else if (TO_APPSTORE.equals(key_to)) {
			AppStoreIndexActivity act = new AppStoreIndexActivity();
			FragmentUtils.setArguments(act, arg);
			// Only this route uses replace. The others use add or addOrAttach, and every call
			// passes the same Integer.MAX_VALUE argument.
			FragmentUtils.replace(getActivity(), Integer.MAX_VALUE, act);
		} else if (TO_APPSHIELD.equals(key_to)) {
			AppShieldSettingActivity act = AppShieldSettingActivity.getInstance(arg);
			FragmentUtils.add(getActivity(), Integer.MAX_VALUE,  act);
		} else if (TO_DOWNLOAD_TO_APPDETAIL.equals(key_to)) {
			// Makes the same calls as TO_APPSTORE_SUB. The only difference is that this route runs
			// initSystemFolder first.
			AppStoreSubActivity act = AppStoreSubActivity.getInstance(getActivity(), arg);
			FragmentUtils.addOrAttach(getActivity(), Integer.MAX_VALUE, act);
		} else if (TO_APPSTORE_SUB.equals(key_to)) {
			LogUtility.d("miles", "TO_APPSTORE_SUB. ");
			AppStoreSubActivity act = AppStoreSubActivity.getInstance(getActivity(), arg);
			FragmentUtils.addOrAttach(getActivity(), Integer.MAX_VALUE, act);
		} else if (TO_WEBAPP.equals(key_to)) {
			WebAppActivity act = WebAppActivity.getInstance(arg);
			FragmentUtils.add(getActivity(), Integer.MAX_VALUE, act);
		}else if (TO_SERVER_SETTING.equals(key_to)) {
			ServerSettingActivity act = new ServerSettingActivity();
			FragmentUtils.add(getActivity(), Integer.MAX_VALUE, act);
		}else if (TO_AGENT.equals(key_to)) {
			NewAgentActivity act = new NewAgentActivity();
			FragmentUtils.setArguments(act, arg);
			FragmentUtils.add(getActivity(),  Integer.MAX_VALUE, act);
		}else if (TO_ENCRYTOKEN.equals(key_to)) {
			NewEncryTokenActivity act = new NewEncryTokenActivity();
			FragmentUtils.setArguments(act, arg);
			FragmentUtils.add(getActivity(),  Integer.MAX_VALUE, act);

		} else if ( TO_TEST.equals(key_to) ){
			TestActivity act = new TestActivity();
			FragmentUtils.setArguments(act, arg);
			LogUtility.i("Jie", "argument=" +arg);
			FragmentUtils.add(getActivity(), Integer.MAX_VALUE, act);
		} else if ( TO_FARM.equals( key_to ) || TO_PASTURE.equals( key_to )|| TO_FLOWER_VINE.equals( key_to )){//种菜：不做处理，也不关闭页面
			
		}else{
			// Reached for any unrecognised or missing target, so an empty translucent activity
			// does not stay open.
			getActivity().finish();
		}

	}

	@Override
	public SecurityRank supplySecurityRank() {
		// Tells SecurityRankSupplier callers which rank this screen runs with:
		// READ_WRITE_WHEN_NOT_LOGIN.
		return SecurityRank.READ_WRITE_WHEN_NOT_LOGIN;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mDownloadHelper != null) {
			// Forwards resume only to a helper created by a download route.
			mDownloadHelper.onResume();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mDownloadHelper != null) {
			// The helper is released after the fragment's own destroy has run.
			mDownloadHelper.onDestroy();
		}
	}
	
}
