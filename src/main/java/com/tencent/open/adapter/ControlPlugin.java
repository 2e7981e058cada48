/*
 * Plugin entry point that names ControlFragment as its screen and ControlPluginDao as its data
 * object. On creation it stores itself, the global context and its plugin context in the
 * CommonDataAdapter singleton, then initialises the cache database and files and the system
 * folder.
 */
package com.tencent.open.adapter;

import com.tencent.component.plugin.Plugin;
import com.tencent.component.plugin.PluginDAO;
import com.tencent.component.plugin.PluginManager;
import com.tencent.open.appcommon.Common;
import com.tencent.open.base.LogUtility;
import com.tencent.open.component.cache.CacheManager;

public class ControlPlugin extends Plugin {

	@Override
	public PluginDAO getDAO() {
		return new ControlPluginDao();
	}

	@Override
	public String getFragment() {
		return ControlFragment.class.getName();
	}
	
	public void onCreate(){
		 LogUtility.v("TIMESTAMP", "ControlPlugin onCreate");
		CommonDataAdapter.getInstance().setPlugin(this);
		CommonDataAdapter.getInstance().setQzContext(PluginManager.getInstance(getContext()).getGlobalContext());
		CommonDataAdapter.getInstance().setPluginContext(getContext());
		
		CacheManager.initiateDb(getContext());
		CacheManager.initiateFile(getContext());
		Common.initSystemFolder();
	}
}
