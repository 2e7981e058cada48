package com.tencent.open.download.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.component.utils.event.Event;
import com.tencent.component.utils.event.EventCenter;
import com.tencent.component.utils.event.Observer;
import com.tencent.download.DownloadErrorListener;
import com.tencent.download.DownloadProcess;
import com.tencent.download.DownloadSDK;
import com.tencent.download.DownloadSetting;
import com.tencent.download.SingleSetting;
import com.tencent.open.R;
import com.tencent.open.adapter.CommonDataAdapter;
import com.tencent.open.appcommon.AppStoreBaseActivity;
import com.tencent.open.appcommon.SdCardHelper;
import com.tencent.open.base.LogUtility;
import com.tencent.open.base.ToastUtil;
import com.tencent.open.business.base.ApkUtil;
import com.tencent.open.business.base.ReportUtil;
import com.tencent.open.business.report.DownloadResultReporter;
import com.tencent.open.download.common.DownloadInfo;
import com.tencent.open.download.common.DownloadInfoDb;
import com.tencent.open.download.common.DownloadStatsCache;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONObject;

public class DownloadManager
  implements Observer
{
  public static final String QZONE_DOWNLOAD_DIR = File.separator + ".qzonedownload" + File.separator;
  private static DownloadManager sInstance;
  private static SingleSetting setting = new SingleSetting();
  private static final byte[] lock = new byte[1];
  final String TAG = DownloadManager.class.getName();
  public inputAtEnableKey appInstallChecker;
  private DownloadErrorListener downloadErrorListener = new PositiveClickListener(this);
  private ConcurrentHashMap<String, DownloadInfo> downloadInfoMap = new ConcurrentHashMap(200);
  private ConcurrentLinkedQueue<DownloadListener> listeners = new ConcurrentLinkedQueue();
  private long lastUpdateTime = 0L;
  private long lastToastTime = 0L;
  private final int maxDownloadInfos = 1000;
  private CoverHolder packageReceiver;

  private DownloadManager()
  {
    try
    {
      LogUtility.info(this.TAG, "DownloadManager create Qzone 4.2" + CommonDataAdapter.getInstance().getContext().getPackageManager().getPackageInfo(CommonDataAdapter.getInstance().getContext().getPackageName(), 0).versionCode);
    }
    catch (PackageManager.NameNotFoundException localNameNotFoundException)
    {
      LogUtility.error(this.TAG, "DownloadManager create Qzone4.1>>>", localNameNotFoundException);
    }
    this.packageReceiver = new CoverHolder();
    IntentFilter localIntentFilter = new IntentFilter();
    localIntentFilter.addDataScheme("package");
    localIntentFilter.addAction("android.intent.action.PACKAGE_ADDED");
    localIntentFilter.addAction("android.intent.action.PACKAGE_REMOVED");
    localIntentFilter.addAction("android.intent.action.PACKAGE_REPLACED");
    CommonDataAdapter.getInstance().getContext().getApplicationContext().registerReceiver(this.packageReceiver, localIntentFilter);
    addListener(DownloadNoticeListener.getInstance());
    addListener(DownloadStatListener.getInstance());
    initDownloadSdk();
    this.downloadInfoMap = ((ConcurrentHashMap)DownloadInfoDb.getInstance().loadAll());
  }

  public static synchronized DownloadManager getInstance()
  {
    if (sInstance == null)
    {
      sInstance = new DownloadManager();
      sInstance.registerNetworkListener();
    }
    return sInstance;
  }

  private void initDownloadSdk()
  {
    DownloadSDK.register(CommonDataAdapter.getInstance().getContext());
    DownloadSDK.addListener(new DownloadSdkListener(this));
    DownloadSDK.setDownloadErrorListener(this.downloadErrorListener);
    DownloadSetting localDownloadSetting = DownloadSDK.getSetting();
    LogUtility.info(this.TAG, "set only wifi false");
    localDownloadSetting.setDownloadMaxTask(3);
    DownloadSetting.setDownloadWifiOnly(false);
    DownloadSetting.setDownloadRootPath(CommonDataAdapter.getInstance().getContext(), QZONE_DOWNLOAD_DIR);
    DownloadSetting.setDownloadRetryCount(2);
  }

  // Maps a task state code to a download state; unknown codes map to 1.
  public static int mapState(int paramInt)
  {
    int i = 1;
    switch (paramInt)
    {
    case 0:
      i = 14;
      break;
    case 1:
      i = 2;
      break;
    case 2:
      i = 3;
      break;
    case 3:
      i = 4;
      break;
    case 4:
      i = -2;
      break;
    case 5:
      i = 6;
      break;
    default:
      break;
    }
    return i;
  }

  public void addDownloadInfo(DownloadInfo paramDownloadInfo)
  {
    LogUtility.info(this.TAG, "addDownloadInfo info = " + paramDownloadInfo.appId);
    this.downloadInfoMap.put(paramDownloadInfo.appId, paramDownloadInfo);
    DownloadInfoDb.getInstance().save(paramDownloadInfo);
  }

  public void addListener(DownloadListener paramNegativeClickListener)
  {
    synchronized (lock)
    {
      if (!this.listeners.contains(paramNegativeClickListener))
        this.listeners.add(paramNegativeClickListener);
    }
  }

  public boolean cancelDownload(String paramString1, String paramString2, boolean paramBoolean)
  {
    LogUtility.info(this.TAG, "sendTime=" + paramString2);
    DownloadInfo localDownloadInfo1 = getDownloadInfo(paramString1);
    if (localDownloadInfo1 != null)
    {
      clearDownloadInfo(paramString1);
      if (paramBoolean)
        notifyListeners(eventId.DOWNLOAD_CANCEL, localDownloadInfo1);
    }
    else
    {
      DownloadInfo localDownloadInfo2 = DownloadInfoDb.getInstance().query(paramString1);
      if (localDownloadInfo2 != null)
      {
        deleteLocalFile(localDownloadInfo2);
        DownloadInfoDb.getInstance().delete(paramString1);
        if (paramBoolean)
          notifyListeners(eventId.DOWNLOAD_CANCEL, localDownloadInfo2);
      }
    }
    DownloadStatsCache.getInstance().remove(paramString2);
    return true;
  }

  private void checkLocalDownloadInfo(DownloadInfo paramDownloadInfo)
  {
    DownloadInfo localDownloadInfo = DownloadInfoDb.getInstance().query(paramDownloadInfo.appId);
    if (localDownloadInfo != null)
    {
      LogUtility.info(this.TAG, "+++++checkDownloadInfo() info != null");
      paramDownloadInfo.pushType = localDownloadInfo.pushType;
      paramDownloadInfo.contentKey = localDownloadInfo.contentKey;
      try
      {
        paramDownloadInfo.setPhonyPercent(localDownloadInfo.getPhonyPercent());
      }
      catch (Exception localException)
      {
        localDownloadInfo.setPhonyPercent(0);
      }
      checkUrlChanged(localDownloadInfo, paramDownloadInfo);
      return;
    }
    LogUtility.info(this.TAG, "+++++checkDownloadInfo() info == null");
    ReportUtil.reportDownloadStart("" + paramDownloadInfo.sourceName, paramDownloadInfo.contentKey, paramDownloadInfo.appId, paramDownloadInfo.sourceTag);
  }

  private void checkUrlChanged(DownloadInfo paramDownloadInfo1, DownloadInfo paramDownloadInfo2)
  {
    if ((paramDownloadInfo1 != null) && (paramDownloadInfo2 != null) && (!TextUtils.isEmpty(paramDownloadInfo2.urlStr)) && (!paramDownloadInfo2.urlStr.equals(paramDownloadInfo1.urlStr)))
    {
      LogUtility.info(this.TAG, "checkDownloadInfo>>>info1=" + paramDownloadInfo1.urlStr + ", info2=" + paramDownloadInfo2.urlStr);
      cancelDownload(paramDownloadInfo1.appId, paramDownloadInfo1.sendTime, true);
      notifyListeners(eventId.DOWNLOAD_URL_CHANGED_ERROR, paramDownloadInfo2);
    }
    paramDownloadInfo1.noticeIntent = paramDownloadInfo2.noticeIntent;
    paramDownloadInfo1.subContent = paramDownloadInfo2.subContent;
  }

  final void clearDownloadInfo(String paramString)
  {
    if (TextUtils.isEmpty(paramString))
    {
      LogUtility.warn(this.TAG, "appid is empty");
      return;
    }
    DownloadInfo localDownloadInfo = getDownloadInfo(paramString);
    if (localDownloadInfo == null)
    {
      LogUtility.warn(this.TAG, "clearDownloadInfo info == null");
      return;
    }
    DownloadSDK.cancel(localDownloadInfo.downloadType == 1 ? localDownloadInfo.urlPatch : localDownloadInfo.urlStr);
    this.downloadInfoMap.remove(paramString);
    DownloadInfoDb.getInstance().delete(paramString);
  }

  // Finds the record whose active url (full or patch, by download type) matches.
  final DownloadInfo findByAnyUrl(String paramString)
  {
    if (!TextUtils.isEmpty(paramString))
    {
      Iterator<DownloadInfo> localIterator = this.downloadInfoMap.values().iterator();
      while (localIterator.hasNext())
      {
        DownloadInfo localDownloadInfo = localIterator.next();
        if (((localDownloadInfo.downloadType == 0) && (paramString.equals(localDownloadInfo.urlStr))) || ((localDownloadInfo.downloadType == 1) && (paramString.equals(localDownloadInfo.urlPatch))))
          return localDownloadInfo;
      }
    }
    return null;
  }

  public DownloadInfo findByPackageName(String paramString)
  {
    if (!TextUtils.isEmpty(paramString))
    {
      Iterator<DownloadInfo> localIterator = this.downloadInfoMap.values().iterator();
      while (localIterator.hasNext())
      {
        DownloadInfo localDownloadInfo = localIterator.next();
        if (paramString.equals(localDownloadInfo.packageName))
          return localDownloadInfo;
      }
    }
    return null;
  }

  private synchronized List<DownloadInfo> getInfosByState(int paramInt)
  {
    List<DownloadInfo> localList = new ArrayList<>();
    for (DownloadInfo localDownloadInfo : this.downloadInfoMap.values())
    {
      if (localDownloadInfo.getState() == paramInt)
        localList.add(localDownloadInfo);
    }
    return localList;
  }

  public DownloadInfo getStoredDownloadInfo(String paramString)
  {
    return DownloadInfoDb.getInstance().query(paramString);
  }

  public DownloadInfo getDownloadInfo(String paramString)
  {
    return (DownloadInfo)this.downloadInfoMap.get(paramString);
  }

  public String getFilePathForAppId(String paramString1, String paramString2)
  {
    String str = "";
    DownloadInfo localDownloadInfo = getDownloadInfo(paramString1);
    if (localDownloadInfo != null)
      str = localDownloadInfo.filePath;
    return str;
  }

  // Handles a finished download: patches go to the patch handler, full packages are installed.
  private synchronized void onDownloadCompleted(DownloadInfo paramDownloadInfo)
  {
    if (paramDownloadInfo == null)
    {
      LogUtility.debug(this.TAG, "onDownload complete, info == null ");
      return;
    }
    LogUtility.debug(this.TAG, "onDownload complete, downloadType = " + paramDownloadInfo.downloadType);
    if (paramDownloadInfo.downloadType == 1)
    {
      paramDownloadInfo.filePath = DownloadSDK.getDownloadProcess(paramDownloadInfo.urlPatch).localFilePath;
      PatchUpdateHandler.getInstance().onPatchDownloaded(paramDownloadInfo);
    }
    else
    {
      paramDownloadInfo.filePath = DownloadSDK.getDownloadProcess(paramDownloadInfo.urlStr).localFilePath;
      addDownloadInfo(paramDownloadInfo);
      LogUtility.debug(this.TAG, "DOWNLOAD_COMPLETED  1" + paramDownloadInfo.downloadType);
      notifyListeners(eventId.DOWNLOAD_COMPLETED, paramDownloadInfo);
      ReportUtil.reportAction("300", paramDownloadInfo.contentKey, paramDownloadInfo.appId);
      installDownload(paramDownloadInfo);
    }
  }

  public int installDownload(DownloadInfo paramDownloadInfo)
  {
    int i;
    if (paramDownloadInfo == null)
    {
      LogUtility.info(this.TAG, "installDownload info == null");
      i = -1;
    }
    else
    {
      String str1 = "";
      if (TextUtils.isEmpty(paramDownloadInfo.filePath))
      {
        DownloadProcess localDownloadProcess = DownloadSDK.getDownloadProcess(paramDownloadInfo.urlStr);
        if ((localDownloadProcess != null) && (localDownloadProcess.state == 3))
          paramDownloadInfo.filePath = localDownloadProcess.localFilePath;
        paramDownloadInfo.setState(4);
        addDownloadInfo(paramDownloadInfo);
        if (!TextUtils.isEmpty(paramDownloadInfo.filePath))
          str1 = paramDownloadInfo.filePath;
      }
      else
      {
        str1 = paramDownloadInfo.filePath;
      }
      String str2 = ApkUtil.getApkPackageName(str1);
      LogUtility.debug(this.TAG, "installDownload localAPKPath=" + str1 + ", apkPackageName=" + str2 + " DownloadType=" + paramDownloadInfo.downloadType);
      if (str2 != null)
      {
        if (ApkUtil.installApk(CommonDataAdapter.getInstance().getContext(), str1))
          i = 0;
        else
          i = -1;
      }
      else
      {
        clearDownloadInfo(paramDownloadInfo.appId);
        notifyListeners(eventId.INSTALL_ERROR, paramDownloadInfo);
        i = -1;
      }
    }
    return i;
  }

  public void onReceiveInstallIntent(DownloadInfo paramDownloadInfo)
  {
    LogUtility.info(this.TAG, "onReveiveInstallIntent info=" + paramDownloadInfo);
    ReportUtil.reportAction("310", paramDownloadInfo.contentKey, paramDownloadInfo.appId);
    deleteLocalFile(paramDownloadInfo);
    clearDownloadInfo(paramDownloadInfo.appId);
    DownloadStatsCache.getInstance().remove(paramDownloadInfo.sendTime);
  }

  private void deleteLocalFile(DownloadInfo paramDownloadInfo)
  {
    if (!TextUtils.isEmpty(paramDownloadInfo.filePath))
    {
      Log.v(this.TAG, "info.filePath=" + paramDownloadInfo.filePath);
      File localFile = new File(paramDownloadInfo.filePath);
      if ((localFile != null) && (localFile.exists()))
      {
        Log.v(this.TAG, "f.exists " + localFile.getAbsolutePath());
        localFile.delete();
      }
    }
  }

  public boolean isUpdateChecking(String paramString)
  {
    return this.appInstallChecker != null ? this.appInstallChecker.isChecking(paramString) : false;
  }

  public synchronized void notifyListeners(eventId paramEventId, DownloadInfo paramDownloadInfo)
  {
    if (paramDownloadInfo == null)
    {
      LogUtility.error(this.TAG, "notifyListener info == null id=" + paramEventId);
      return;
    }
    switch (paramEventId)
    {
    case DOWNLOAD_COMPLETED:
      LogUtility.debug(this.TAG, "onNetworkConnect ###下载完成:" + this.listeners.size());
      for (DownloadListener localListener : this.listeners)
        localListener.onDownloadComplete(paramDownloadInfo);
      DownloadResultReporter.getInstance().report(paramDownloadInfo.appId, -2, paramDownloadInfo.createTime, "Success!");
      break;
    case DOWNLOAD_ERROR:
      showToast(CommonDataAdapter.getInstance().getContext().getResources().getString(R.string.open_appstore_download_error));
      LogUtility.debug(this.TAG, "onNetworkConnect ###下载错误:" + this.listeners.size());
      for (DownloadListener localListener : this.listeners)
        localListener.onDownloadError(paramDownloadInfo);
      break;
    case DOWNLOAD_UPDATE:
      // Progress updates are throttled to one per second.
      if (System.currentTimeMillis() - this.lastUpdateTime > 1000L)
      {
        this.lastUpdateTime = System.currentTimeMillis();
        LogUtility.debug(this.TAG, "onNetworkConnect ###下载进度更新:" + this.listeners.size());
        List<DownloadInfo> localList = getInfosByState(2);
        for (DownloadListener localListener : this.listeners)
          localListener.onDownloadUpdate(localList);
      }
      break;
    case DOWNLOAD_NETWORK_ERROR:
      showToast(CommonDataAdapter.getInstance().getContext().getResources().getString(R.string.open_appstore_network_error));
      LogUtility.debug(this.TAG, "onNetworkConnect ###网络错误:" + this.listeners.size());
      for (DownloadListener localListener : this.listeners)
        localListener.onNetworkError(paramDownloadInfo);
      break;
    case DOWNLOAD_PAUSE:
      LogUtility.debug(this.TAG, "onNetworkConnect ###下载暂停:" + this.listeners.size());
      for (DownloadListener localListener : this.listeners)
        localListener.onDownloadPause(paramDownloadInfo);
      break;
    case DOWNLOAD_WAIT:
      LogUtility.debug(this.TAG, "onNetworkConnect ###下载等待:" + this.listeners.size());
      for (DownloadListener localListener : this.listeners)
        localListener.onDownloadWait(paramDownloadInfo);
      break;
    case DOWNLOAD_CANCEL:
      LogUtility.debug(this.TAG, "onNetworkConnect ###下载取消:" + this.listeners.size());
      for (DownloadListener localListener : this.listeners)
        localListener.onDownloadCancel(paramDownloadInfo);
      break;
    case DOWNLOAD_URL_CHANGED_ERROR:
      showToast(CommonDataAdapter.getInstance().getContext().getResources().getString(R.string.open_appstore_download_url_change));
      LogUtility.debug(this.TAG, "onNetworkConnect ###下载地址变更:" + this.listeners.size());
      for (DownloadListener localListener : this.listeners)
        localListener.onDownloadUrlChanged(paramDownloadInfo);
      DownloadResultReporter.getInstance().report(paramDownloadInfo.appId, -5, paramDownloadInfo.createTime, "Download url has been changed");
      break;
    case DOWNLOAD_INIT_FILE_ERROR:
      showToast(CommonDataAdapter.getInstance().getContext().getResources().getString(R.string.open_appstore_sdcard_error));
      LogUtility.debug(this.TAG, "onNetworkConnect ###初始化文件出错:" + this.listeners.size());
      for (DownloadListener localListener : this.listeners)
        localListener.onInitFileError(paramDownloadInfo);
      break;
    case INSTALL_ERROR:
      showToast(CommonDataAdapter.getInstance().getContext().getResources().getString(R.string.open_appstore_install_error));
      LogUtility.debug(this.TAG, "onNetworkConnect ###安装出错:" + this.listeners.size());
      for (DownloadListener localListener : this.listeners)
        localListener.onInstallError(paramDownloadInfo.appId, paramDownloadInfo.packageName);
      break;
    case INSTALL_SUCCESS:
      LogUtility.debug(this.TAG, "onNetworkConnect ###安装成功:" + this.listeners.size());
      for (DownloadListener localListener : this.listeners)
        localListener.onInstallSuccess(paramDownloadInfo.appId, paramDownloadInfo.packageName);
      break;
    case UNINSTALL_SUCCESS:
      Log.v(this.TAG, "###卸载成功:" + this.listeners.size());
      for (DownloadListener localListener : this.listeners)
        localListener.onUninstallSuccess(paramDownloadInfo.appId, paramDownloadInfo.packageName);
      break;
    case PACKAGE_REPLACED:
      Log.v(this.TAG, "###包被替换:" + this.listeners.size());
      for (DownloadListener localListener : this.listeners)
        localListener.onPackageReplaced(paramDownloadInfo.appId, paramDownloadInfo.packageName);
      break;
    default:
      break;
    }
  }

  public void onEventAsync(Event paramEvent)
  {
  }

  public void onEventBackgroundThread(Event paramEvent)
  {
  }

  public void onEventMainThread(Event paramEvent)
  {
  }

  public void onEventPostThread(Event paramEvent)
  {
    if ((paramEvent.source.getName().equals("login")) && (paramEvent.what == 4))
    {
      pauseActiveDownloads();
      new Handler().postDelayed(new ImageLoadCallback(this), 500L);
      DownloadInfoDb.getInstance().reload();
    }
  }

  public int pauseDownload(String paramString)
  {
    DownloadInfo localDownloadInfo = getDownloadInfo(paramString);
    if (localDownloadInfo != null)
    {
      String str;
      if (localDownloadInfo.downloadType == 1)
        str = localDownloadInfo.urlPatch;
      else
        str = localDownloadInfo.urlStr;
      DownloadSDK.pause(str);
      LogUtility.info(this.TAG, "pause url=" + str + ", appid=" + paramString);
    }
    return 0;
  }

  public synchronized void pauseActiveDownloads()
  {
    Iterator localIterator = this.downloadInfoMap.values().iterator();
    while (localIterator.hasNext())
    {
      DownloadInfo localDownloadInfo = (DownloadInfo)localIterator.next();
      if ((localDownloadInfo == null) || ((localDownloadInfo.getState() != 2) && (localDownloadInfo.getState() != 14)))
        continue;
      pauseDownload(localDownloadInfo.appId);
    }
  }

  private void registerNetworkListener()
  {
    LogUtility.info(this.TAG, "初始化网络监听");
    EventCenter.instance.addObserver(this, "login", new int[] { 4 });
  }

  public void removeByPackageName(String paramString)
  {
    if ((paramString != null) && (paramString.trim().length() > 0))
    {
      Iterator localIterator = this.downloadInfoMap.values().iterator();
      while (localIterator.hasNext())
      {
        DownloadInfo localDownloadInfo = (DownloadInfo)localIterator.next();
        if (paramString.equals(localDownloadInfo.sendTime))
          clearDownloadInfo(localDownloadInfo.appId);
      }
      DownloadStatsCache.getInstance().remove(paramString);
    }
  }

  public void removeListener(DownloadListener paramNegativeClickListener)
  {
    synchronized (lock)
    {
      if (this.listeners.contains(paramNegativeClickListener))
        this.listeners.remove(paramNegativeClickListener);
    }
  }

  // Shows at most one toast per second, and only while the app store screen is resumed.
  public void showToast(String paramString)
  {
    LogUtility.debug(this.TAG, "onNetworkConnect showToast:" + paramString + " isResuming=" + AppStoreBaseActivity.isResuming());
    if ((AppStoreBaseActivity.isResuming()) && (System.currentTimeMillis() - this.lastToastTime > 1000L))
    {
      this.lastToastTime = System.currentTimeMillis();
      ToastUtil.getInstance().showToast(paramString, 1);
    }
  }

  public synchronized void startIncrementalDownload(DownloadInfo paramDownloadInfo, String paramString)
  {
    if (TextUtils.isEmpty(paramString))
    {
      LogUtility.info(this.TAG, "statrDownloadWithUpdateData updateJson empty");
      startDownload2(paramDownloadInfo);
      return;
    }
    try
    {
      JSONObject localJSONObject = new JSONObject(paramString);
      String str = localJSONObject.optString("url");
      long l1 = localJSONObject.optLong("patchsize");
      LogUtility.info(this.TAG, "开始增量更新！！增量包大小=" + l1 / 1048576L + "MB  urlPatch=" + str);
      paramDownloadInfo.urlPatch = str;
      paramDownloadInfo.fileSize = l1;
      paramDownloadInfo.downloadType = 1;
      startDownload2(paramDownloadInfo);
    }
    catch (Exception localException)
    {
      LogUtility.error(this.TAG, "statrDownloadWithUpdateData jsonException>>>", localException);
      startDownload2(paramDownloadInfo);
    }
  }

  public synchronized void startDownload2(DownloadInfo paramDownloadInfo)
  {
    if (!SdCardHelper.isSdCardMounted())
    {
      LogUtility.warn(this.TAG, "无法下载，原因SD卡没有挂载在手机上");
      notifyListeners(eventId.DOWNLOAD_INIT_FILE_ERROR, paramDownloadInfo);
      return;
    }
    if (isUpdateChecking(paramDownloadInfo.packageName))
    {
      LogUtility.info(this.TAG, "startDownload isUpdateChecking");
      if (paramDownloadInfo.getState() != 2)
      {
        paramDownloadInfo.setState(2);
        notifyListeners(eventId.DOWNLOAD_UPDATE, paramDownloadInfo);
      }
      return;
    }
    DownloadInfo localDownloadInfo = getDownloadInfo(paramDownloadInfo.appId);
    if (localDownloadInfo != null)
    {
      checkUrlChanged(localDownloadInfo, paramDownloadInfo);
      if (localDownloadInfo.getState() == 2)
        return;
      localDownloadInfo.sourceTag = paramDownloadInfo.sourceTag;
      LogUtility.info(this.TAG, "+++++startDownload()+++++ downloadInfo != null>>>downloadInfo.url=" + localDownloadInfo.urlStr + "+++++" + "downloadInfo.downloadType=" + localDownloadInfo.downloadType + "  test" + getDownloadInfo(localDownloadInfo.appId));
      paramDownloadInfo = localDownloadInfo;
    }
    else
    {
      checkLocalDownloadInfo(paramDownloadInfo);
      LogUtility.info(this.TAG, "+++++startDownload()+++++ downloadInfo == null>>>downloadInfo.url=" + paramDownloadInfo.urlStr + "+++++" + "downloadInfo.downloadType=" + paramDownloadInfo.downloadType);
    }
    addDownloadInfo(paramDownloadInfo);
    String str;
    if (paramDownloadInfo.downloadType == 1)
    {
      str = paramDownloadInfo.urlPatch;
      setting.isPatchUpdate = true;
    }
    else
    {
      str = paramDownloadInfo.urlStr;
      setting.isPatchUpdate = false;
    }
    int i = DownloadSDK.start(str, null, setting);
    switch (i)
    {
    case 0:
      LogUtility.info(this.TAG, "DownloadSDK可以开始下载");
      break;
    case 1:
      LogUtility.warn(this.TAG, "无法下载，原因手机已经开启飞行模式");
      notifyListeners(eventId.DOWNLOAD_NETWORK_ERROR, paramDownloadInfo);
      break;
    case 2:
      LogUtility.warn(this.TAG, "无法下载，原因手机当前无可用网络");
      notifyListeners(eventId.DOWNLOAD_NETWORK_ERROR, paramDownloadInfo);
      break;
    case 3:
      LogUtility.warn(this.TAG, "无法下载，原因手机空间不足");
      notifyListeners(eventId.DOWNLOAD_INIT_FILE_ERROR, paramDownloadInfo);
      break;
    case 4:
      LogUtility.warn(this.TAG, "无法下载，原因SD卡空间不足");
      notifyListeners(eventId.DOWNLOAD_INIT_FILE_ERROR, paramDownloadInfo);
      break;
    case 5:
      LogUtility.warn(this.TAG, "无法下载，原因SD卡没有挂载在手机上");
      notifyListeners(eventId.DOWNLOAD_INIT_FILE_ERROR, paramDownloadInfo);
      break;
    default:
      LogUtility.error(this.TAG, "DownloadSDK unknown result = " + i);
      notifyListeners(eventId.DOWNLOAD_ERROR, paramDownloadInfo);
      break;
    }
  }

  final void updateTimestamp(String paramString)
  {
    DownloadInfo localDownloadInfo = findByAnyUrl(paramString);
    if (localDownloadInfo != null)
    {
      localDownloadInfo.createTime = System.currentTimeMillis();
      this.downloadInfoMap.put(localDownloadInfo.appId, localDownloadInfo);
    }
  }

  public enum eventId
  {
    DOWNLOAD_WAIT,
    DOWNLOAD_UPDATE,
    DOWNLOAD_PAUSE,
    DOWNLOAD_CANCEL,
    DOWNLOAD_COMPLETED,
    INSTALL_SUCCESS,
    INSTALL_ERROR,
    UNINSTALL_SUCCESS,
    PACKAGE_REPLACED,
    DOWNLOAD_ERROR,
    DOWNLOAD_INIT_FILE_ERROR,
    DOWNLOAD_URL_CHANGED_ERROR,
    DOWNLOAD_NETWORK_ERROR
  }

  /** Tells whether a package is being checked for an update. */
  public interface inputAtEnableKey
  {
    boolean isChecking(String packageName);
  }

  /** Hands the engine's progress of each download on to the listeners, on the main thread. */
  private class DownloadSdkListener
    implements com.tencent.download.DownloadListener
  {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    DownloadSdkListener(DownloadManager paramDownloadManager)
    {
    }

    public void onProcessChanged(final String paramString, final DownloadProcess paramDownloadProcess)
    {
      final int state = paramDownloadProcess.state;
      this.mainHandler.post(new Runnable()
      {
        public void run()
        {
          DownloadInfo localDownloadInfo = findByAnyUrl(paramString);
          if (localDownloadInfo == null)
            return;
          switch (state)
          {
          case DownloadProcess.STATE_WAITING:
            updateTimestamp(paramString);
            notifyListeners(eventId.DOWNLOAD_WAIT, localDownloadInfo);
            break;
          case DownloadProcess.STATE_DOWNLOADING:
            notifyListeners(eventId.DOWNLOAD_UPDATE, localDownloadInfo);
            break;
          case DownloadProcess.STATE_PAUSED:
            notifyListeners(eventId.DOWNLOAD_PAUSE, localDownloadInfo);
            break;
          case DownloadProcess.STATE_COMPLETED:
            onDownloadCompleted(localDownloadInfo);
            break;
          default:
            break;
          }
        }
      });
    }
  }

  /** Tells the listeners of a download the engine gave up on, on the main thread. */
  private class PositiveClickListener
    implements DownloadErrorListener
  {
    PositiveClickListener(DownloadManager paramDownloadManager)
    {
    }

    public void onDownloadError(final String paramString1, int paramInt, String paramString2)
    {
      LogUtility.warn(TAG, "download error url=" + paramString1 + " status=" + paramInt + " " + paramString2);
      new Handler(Looper.getMainLooper()).post(new Runnable()
      {
        public void run()
        {
          notifyListeners(eventId.DOWNLOAD_ERROR, findByAnyUrl(paramString1));
        }
      });
    }
  }

  /** Tells the listeners that a downloaded package was installed, removed or replaced. */
  private class CoverHolder
    extends BroadcastReceiver
  {
    public void onReceive(Context paramContext, Intent paramIntent)
    {
      String str = paramIntent.getData().getSchemeSpecificPart();
      DownloadInfo localDownloadInfo = findByPackageName(str);
      if ("android.intent.action.PACKAGE_ADDED".equals(paramIntent.getAction()))
      {
        if (localDownloadInfo != null)
        {
          notifyListeners(eventId.INSTALL_SUCCESS, localDownloadInfo);
          onReceiveInstallIntent(localDownloadInfo);
        }
        return;
      }
      if (localDownloadInfo == null)
        localDownloadInfo = new DownloadInfo("", str);
      if ("android.intent.action.PACKAGE_REPLACED".equals(paramIntent.getAction()))
        notifyListeners(eventId.PACKAGE_REPLACED, localDownloadInfo);
      else if (!paramIntent.getBooleanExtra(Intent.EXTRA_REPLACING, false))
        notifyListeners(eventId.UNINSTALL_SUCCESS, localDownloadInfo);
    }
  }

  /** Takes the downloads of the account now signed in. */
  private class ImageLoadCallback
    implements Runnable
  {
    ImageLoadCallback(DownloadManager paramDownloadManager)
    {
    }

    public void run()
    {
      downloadInfoMap = ((ConcurrentHashMap)DownloadInfoDb.getInstance().loadAll());
    }
  }
}
