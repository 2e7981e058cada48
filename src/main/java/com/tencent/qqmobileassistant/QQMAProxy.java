/*
 * Keeps one shared proxy that holds a Context and uses it to check the package named by
 * QQMAPACKAGENAME: whether it is installed, and whether it has an activity for the
 * "android.tencent.ma.download" action. Call getInstance before either check. Both checks throw
 * NullPointerException when the stored context is null, either because a null one was passed or
 * because Destroy cleared it.
 */
package com.tencent.qqmobileassistant;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.Iterator;
import java.util.List;

/**
 * 
 * <b>腾讯手机管家下载Proxy类</b>
 */
public class QQMAProxy
{
    ///手机管家包名
    private static final String        QQMAPACKAGENAME   = "com.qq.AppService";
    
    ///手机管家接口代理单件
    private static QQMAProxy           mQQMobileAssistant = null;

    private Context                    mAppContext        = null;
    
    private QQMAProxy()
    {
        
    }
    
    private QQMAProxy(Context context)
    {
        mAppContext = context;
    }

    /**
     * 
     * 描述：获取手机管家Proxy类对象
     *
     * 返回值：QQMAProxy
     */
    public static QQMAProxy getInstance(Context context)
    {
        // Only the context from the first call is stored, and later calls return that same object
        // whatever context they pass.
        if (mQQMobileAssistant == null)
        {
            mQQMobileAssistant = new QQMAProxy(context);
        }

        return mQQMobileAssistant;
    }

    /**
     * 
     * 描述：手机管家是否安装
     *
     * 返回值：boolean
     */
    public boolean isQQMobileAssistantInstalled()
    {
        if (mAppContext == null)
        {
            throw new NullPointerException("AppContext is Null");
        }

        PackageManager manager = mAppContext.getPackageManager();
        try
        {
            // The returned info is discarded; installation is decided solely by whether this
            // lookup throws NameNotFoundException.
            manager.getPackageInfo(QQMAPACKAGENAME,
                    PackageManager.GET_ACTIVITIES);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }

        return true;
    }

    /**
     * 
     * 描述：手机管家是否支持OpenAPI
     *
     * 返回值：boolean
     */
    public boolean isQQMobileAssistantSupportOpenAPI()
    {
        if (mAppContext == null)
        {
            throw new NullPointerException("AppContext is Null");
        }

        Intent intent = new Intent("android.tencent.ma.download");
        PackageManager manager = mAppContext.getPackageManager();
        List<ResolveInfo> receivers = manager.queryIntentActivities(intent, 0);

        if (receivers != null)
        {
            Iterator<ResolveInfo> iterator = receivers.iterator();
            while (iterator.hasNext())
            {
                ResolveInfo activities = iterator.next();
                // Returns true at the first resolved activity owned by QQMAPACKAGENAME, and skips
                // other packages that handle the same action.
                if (activities.activityInfo.applicationInfo.packageName
                        .equals(QQMAPACKAGENAME))
                {
                    return true;
                }
            }
        }

        return false;
    }
    
    /**
     * 
     * 描述：资源释放
     *
     * 返回值：void
     */
    public void Destroy()
    {
        // The shared instance itself is kept, so a later getInstance returns this object with a
        // null context and the checks then throw.
        mAppContext = null;
    }
}
