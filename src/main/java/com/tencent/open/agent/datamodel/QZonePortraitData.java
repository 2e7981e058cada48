/*
 * Builds friend avatar URLs and caches them in one shared instance. getPortraitUrl checks the map
 * first and calls generatePortraitUrl only on a miss, then stores the result. generatePortraitUrl
 * rounds the requested size to one of four supported sizes and fills the URL template.
 */
package com.tencent.open.agent.datamodel;

import android.os.Handler;

import com.tencent.open.serversetting.ServerSetting;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/*
 * 主要用于好友头像的加载
 * */
public class QZonePortraitData
{
	/**
	 * The only sizes that go into a URL; any other request is rounded to one of these.
	 */
	public static final short PORTRAIT_SMALL_SIZE = 30;
	public static final short PORTRAIT_MIDD_SIZE = 50;
	public static final short PORTRAIT_FULL_SIZE = 100;
	public static final short PORTRAIT_EXLARGE_SIZE = 640;
	
	String mUinlist = null;
	static QZonePortraitData mThis;
	boolean isRead = true;
	/**
	 * Keys are either friendUin alone or friendUin plus "_" plus size.
	 */
	Map<String, String> mMaps = new ConcurrentHashMap<String, String>();
	
	/**
	 * Creates the shared instance lazily on the first call.
	 */
	public static QZonePortraitData getInstance()
	{
		if(mThis==null)
		{
			mThis = new QZonePortraitData();
		}
		return mThis;
	}
	
	
	public String getPortraitUrl(Handler handler, String openid,String friendUin)
	{
		String portraitUrl = null;
		portraitUrl = mMaps.get(friendUin);
		if(portraitUrl == null)
		{
			portraitUrl = generatePortraitUrl(openid,friendUin);
			mMaps.put(friendUin, portraitUrl);
		}
		return portraitUrl;
	}
	
	
	/**
	 * Cached per friend and size.
	 */
	public String getPortraitUrl(Handler handler, String openid,String friendUin, short portraitSize)
	{
		String portraitUrl = null;
		// For example, friend "123" at size 100 is cached under "123_100".
		portraitUrl = mMaps.get(friendUin + "_" + portraitSize);
		if(portraitUrl == null)
		{
			portraitUrl = generatePortraitUrl(openid,friendUin, portraitSize);
			mMaps.put(friendUin + "_" + portraitSize, portraitUrl);
		}
		return portraitUrl;
	}


	public static String generatePortraitUrl(String openid,String friendUin) {
		return generatePortraitUrl(openid, friendUin, PORTRAIT_MIDD_SIZE);
	}
	/**
	 * Examples: 0 or 30 gives 30, 40 gives 50, 80 gives 100, 101 gives 640.
	 */
	public static String generatePortraitUrl(String openid,String friendUin, short size) {
		if (size <= PORTRAIT_SMALL_SIZE) {
			size = PORTRAIT_SMALL_SIZE;
		} else if (size <= PORTRAIT_MIDD_SIZE) {
			size = PORTRAIT_MIDD_SIZE;
		} else if(size > PORTRAIT_FULL_SIZE) {
			size = PORTRAIT_EXLARGE_SIZE;
		}else{
			size = PORTRAIT_FULL_SIZE;
		}
		// The template goes through getEnvUrl before openid, friendUin and size are filled in.
		String picUrl = String.format(ServerSetting.getInstance().getEnvUrl("https://qzapp.qlogo.cn/qzapp/%s/%s/%d"), openid, friendUin, size);
		return picUrl;
	}
}
