/*
 * Keeps one in-memory registry of app download records, keyed by app id and backed by
 * DownloadInfoDb, and drives DownloadSDK downloads from it. Callers start, pause or cancel by app
 * id. The manager picks the full or patch url by downloadType, hands it to DownloadSDK with the
 * shared SingleSetting, and turns start results into listener events. Engine progress and errors
 * come back through the inner listeners, are matched to a record by url, and are posted to the
 * main thread before notifyListeners passes them to each registered DownloadListener. A package
 * broadcast receiver deletes the file and record after install, and a login event pauses active
 * downloads and reloads the records.
 */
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
  /**
   * Passed as the download root path in initDownloadSdk; the separators on both sides make it a
   * directory segment.
   */
  public static final String QZONE_DOWNLOAD_DIR = File.separator + ".qzonedownload" + File.separator;
  /**
   * Created once, in getInstance, under the class lock.
   */
  private static DownloadManager sInstance;
  /**
   * Shared by every startDownload call. Its isPatchUpdate flag is rewritten just before each
   * DownloadSDK.start, and startDownload is synchronized, so that call sees the flag set for it.
   */
  private static SingleSetting setting = new SingleSetting();
  /**
   * Guards the contains-then-add and contains-then-remove pairs. notifyListeners iterates without
   * it and relies on the concurrent queue's weakly consistent iterator.
   */
  private static final byte[] lock = new byte[1];
  final String TAG = DownloadManager.class.getName();
  /**
   * Assigned from outside. While it is null, isUpdateChecking returns false for every package.
   */
  public AppInstallChecker appInstallChecker;
  private DownloadErrorListener downloadErrorListener = new DownloadSdkErrorListener();
  /**
   * Keyed by appId. The constructor and ReloadTask replace the whole map with
   * DownloadInfoDb.loadAll(), and the cast there throws ClassCastException unless loadAll returns
   * a ConcurrentHashMap.
   */
  private ConcurrentHashMap<String, DownloadInfo> downloadInfoMap = new ConcurrentHashMap(200);
  /**
   * Listeners are notified in registration order.
   */
  private ConcurrentLinkedQueue<DownloadListener> listeners = new ConcurrentLinkedQueue();
  /**
   * Time of the last DOWNLOAD_UPDATE that reached listeners. It starts at 0, so the first update
   * always passes the one-second throttle.
   */
  private long lastUpdateTime = 0L;
  /**
   * Time of the last shown toast, used by the one-second throttle in showToast.
   */
  private long lastToastTime = 0L;
  private final int maxDownloadInfos = 1000;
  private PackageReceiver packageReceiver;

  private DownloadManager()
  {
    try
    {
      // The version lookup only feeds this log line. If the package is not found, the error is
      // logged and construction continues.
      LogUtility.info(this.TAG, "DownloadManager create Qzone 4.2" + CommonDataAdapter.getInstance().getContext().getPackageManager().getPackageInfo(CommonDataAdapter.getInstance().getContext().getPackageName(), 0).versionCode);
    }
    catch (PackageManager.NameNotFoundException e)
    {
      LogUtility.error(this.TAG, "DownloadManager create Qzone4.1>>>", e);
    }
    // Registered on the application context, so the receiver is not tied to any activity. The
    // "package" data scheme is required because these broadcasts carry a package: uri, and a
    // filter with actions alone would not match them.
    this.packageReceiver = new PackageReceiver();
    IntentFilter filter = new IntentFilter();
    filter.addDataScheme("package");
    filter.addAction("android.intent.action.PACKAGE_ADDED");
    filter.addAction("android.intent.action.PACKAGE_REMOVED");
    filter.addAction("android.intent.action.PACKAGE_REPLACED");
    CommonDataAdapter.getInstance().getContext().getApplicationContext().registerReceiver(this.packageReceiver, filter);
    // The two built-in listeners are added before anything else, so they come first in
    // notification order.
    addListener(DownloadNoticeListener.getInstance());
    addListener(DownloadStatListener.getInstance());
    // The engine is set up before the stored records are loaded into the map.
    initDownloadSdk();
    this.downloadInfoMap = ((ConcurrentHashMap)DownloadInfoDb.getInstance().loadAll());
  }

  /**
   * Synchronized on the class, so only one instance is ever built. The observer is registered
   * after the constructor returns, so EventCenter receives a fully built instance.
   */
  public static synchronized DownloadManager getInstance()
  {
    if (sInstance == null)
    {
      sInstance = new DownloadManager();
      sInstance.registerNetworkListener();
    }
    return sInstance;
  }

  /**
   * Registers the context, the progress listener and the error listener with the engine. It then
   * allows at most 3 concurrent tasks on any network, sets the root path under the app context,
   * and allows 2 retries.
   */
  private void initDownloadSdk()
  {
    DownloadSDK.register(CommonDataAdapter.getInstance().getContext());
    DownloadSDK.addListener(new DownloadSdkListener());
    DownloadSDK.setDownloadErrorListener(this.downloadErrorListener);
    DownloadSetting downloadSetting = DownloadSDK.getSetting();
    LogUtility.info(this.TAG, "set only wifi false");
    downloadSetting.setDownloadMaxTask(3);
    DownloadSetting.setDownloadWifiOnly(false);
    DownloadSetting.setDownloadRootPath(CommonDataAdapter.getInstance().getContext(), QZONE_DOWNLOAD_DIR);
    DownloadSetting.setDownloadRetryCount(2);
  }

  // Maps a task state code to a download state; unknown codes map to 1.
  public static int mapState(int taskState)
  {
    // Codes with no case fall through to 1. The results match the states this class tests: 2 (from
    // STATE_DOWNLOADING) is what getInfosByState(2) and pauseActiveDownloads look for, and
    // pauseActiveDownloads also pauses 14 (from STATE_WAITING).
    int state = 1;
    switch (taskState)
    {
    case DownloadProcess.STATE_WAITING:
      state = 14;
      break;
    case DownloadProcess.STATE_DOWNLOADING:
      state = 2;
      break;
    case DownloadProcess.STATE_PAUSED:
      state = 3;
      break;
    case DownloadProcess.STATE_COMPLETED:
      state = 4;
      break;
    case DownloadProcess.STATE_FAILED:
      state = -2;
      break;
    case 5:
      state = 6;
      break;
    default:
      break;
    }
    return state;
  }

  /**
   * Writes to both the map and the database. A second call with the same appId replaces the map
   * entry.
   */
  public void addDownloadInfo(DownloadInfo info)
  {
    LogUtility.info(this.TAG, "addDownloadInfo info = " + info.appId);
    this.downloadInfoMap.put(info.appId, info);
    DownloadInfoDb.getInstance().save(info);
  }

  /**
   * Check and add run under one lock, so the same listener (by equals) is never queued twice.
   */
  public void addListener(DownloadListener listener)
  {
    synchronized (lock)
    {
      if (!this.listeners.contains(listener))
        this.listeners.add(listener);
    }
  }

  /**
   * A record in memory goes through clearDownloadInfo, which cancels the engine task and drops the
   * map and DB entries. Without one, the stored DB record is used: its file is deleted and its row
   * removed. The stats entry keyed by sendTime is removed in every case, even when no record
   * exists, and the method always returns true.
   */
  public boolean cancelDownload(String appId, String sendTime, boolean notifyCancel)
  {
    LogUtility.info(this.TAG, "sendTime=" + sendTime);
    DownloadInfo info = getDownloadInfo(appId);
    if (info != null)
    {
      clearDownloadInfo(appId);
      if (notifyCancel)
        notifyListeners(eventId.DOWNLOAD_CANCEL, info);
    }
    else
    {
      DownloadInfo storedInfo = DownloadInfoDb.getInstance().query(appId);
      if (storedInfo != null)
      {
        deleteLocalFile(storedInfo);
        DownloadInfoDb.getInstance().delete(appId);
        if (notifyCancel)
          notifyListeners(eventId.DOWNLOAD_CANCEL, storedInfo);
      }
    }
    DownloadStatsCache.getInstance().remove(sendTime);
    return true;
  }

  /**
   * Used only for records not yet in memory. A stored copy lends its pushType, contentKey and
   * phony percent to the new info. Only when no stored copy exists is a download start reported.
   */
  private void checkLocalDownloadInfo(DownloadInfo info)
  {
    DownloadInfo storedInfo = DownloadInfoDb.getInstance().query(info.appId);
    if (storedInfo != null)
    {
      LogUtility.info(this.TAG, "+++++checkDownloadInfo() info != null");
      info.pushType = storedInfo.pushType;
      info.contentKey = storedInfo.contentKey;
      try
      {
        info.setPhonyPercent(storedInfo.getPhonyPercent());
      }
      catch (Exception e)
      {
        storedInfo.setPhonyPercent(0);
      }
      // May cancel the stored download if the new info carries a different url.
      checkUrlChanged(storedInfo, info);
      return;
    }
    LogUtility.info(this.TAG, "+++++checkDownloadInfo() info == null");
    ReportUtil.reportDownloadStart("" + info.sourceName, info.contentKey, info.appId, info.sourceTag);
  }

  /**
   * Cancels only when the new url is non-empty and differs. Example: old urlStr "a.apk" and new
   * "b.apk" cancels the old download with a DOWNLOAD_CANCEL event, then sends
   * DOWNLOAD_URL_CHANGED_ERROR for the new info. An empty new url cancels nothing. Either way, the
   * old record takes the new notice intent and subContent.
   */
  private void checkUrlChanged(DownloadInfo oldInfo, DownloadInfo newInfo)
  {
    if ((oldInfo != null) && (newInfo != null) && (!TextUtils.isEmpty(newInfo.urlStr)) && (!newInfo.urlStr.equals(oldInfo.urlStr)))
    {
      LogUtility.info(this.TAG, "checkDownloadInfo>>>info1=" + oldInfo.urlStr + ", info2=" + newInfo.urlStr);
      cancelDownload(oldInfo.appId, oldInfo.sendTime, true);
      notifyListeners(eventId.DOWNLOAD_URL_CHANGED_ERROR, newInfo);
    }
    oldInfo.noticeIntent = newInfo.noticeIntent;
    oldInfo.subContent = newInfo.subContent;
  }

  /**
   * An empty appId, or one with no record in memory, logs and returns without touching the engine
   * or the database. The local file is not deleted here.
   */
  final void clearDownloadInfo(String appId)
  {
    if (TextUtils.isEmpty(appId))
    {
      LogUtility.warn(this.TAG, "appid is empty");
      return;
    }
    DownloadInfo info = getDownloadInfo(appId);
    if (info == null)
    {
      LogUtility.warn(this.TAG, "clearDownloadInfo info == null");
      return;
    }
    // downloadType 1 is a patch download, so the task was started under urlPatch and must be
    // cancelled under it.
    DownloadSDK.cancel(info.downloadType == 1 ? info.urlPatch : info.urlStr);
    this.downloadInfoMap.remove(appId);
    DownloadInfoDb.getInstance().delete(appId);
  }

  // Finds the record whose active url (full or patch, by download type) matches.
  final DownloadInfo findByAnyUrl(String url)
  {
    if (!TextUtils.isEmpty(url))
    {
      Iterator<DownloadInfo> iterator = this.downloadInfoMap.values().iterator();
      while (iterator.hasNext())
      {
        DownloadInfo info = iterator.next();
        // A linear scan in which the first match wins. A type-0 record matches only on urlStr and
        // a type-1 record only on urlPatch; any other downloadType never matches.
        if (((info.downloadType == 0) && (url.equals(info.urlStr))) || ((info.downloadType == 1) && (url.equals(info.urlPatch))))
          return info;
      }
    }
    return null;
  }

  /**
   * A linear scan over all records that returns the first whose packageName equals the argument. A
   * null or empty name returns null.
   */
  public DownloadInfo findByPackageName(String packageName)
  {
    if (!TextUtils.isEmpty(packageName))
    {
      Iterator<DownloadInfo> iterator = this.downloadInfoMap.values().iterator();
      while (iterator.hasNext())
      {
        DownloadInfo info = iterator.next();
        if (packageName.equals(info.packageName))
          return info;
      }
    }
    return null;
  }

  /**
   * Returns a new list, empty when no record has the state, so callers can iterate it while the
   * map changes.
   */
  private synchronized List<DownloadInfo> getInfosByState(int state)
  {
    List<DownloadInfo> infos = new ArrayList<>();
    for (DownloadInfo info : this.downloadInfoMap.values())
    {
      if (info.getState() == state)
        infos.add(info);
    }
    return infos;
  }

  /**
   * Reads the database directly and skips the in-memory map.
   */
  public DownloadInfo getStoredDownloadInfo(String appId)
  {
    return DownloadInfoDb.getInstance().query(appId);
  }

  public DownloadInfo getDownloadInfo(String appId)
  {
    return this.downloadInfoMap.get(appId);
  }

  /**
   * Returns "" when no record exists for appId. Otherwise it returns the record's filePath as
   * stored, which may be empty or null.
   */
  public String getFilePathForAppId(String appId, String packageName)
  {
    String filePath = "";
    DownloadInfo info = getDownloadInfo(appId);
    if (info != null)
      filePath = info.filePath;
    return filePath;
  }

  // Handles a finished download: patches go to the patch handler, full packages are installed.
  private synchronized void onDownloadCompleted(DownloadInfo info)
  {
    if (info == null)
    {
      LogUtility.debug(this.TAG, "onDownload complete, info == null ");
      return;
    }
    LogUtility.debug(this.TAG, "onDownload complete, downloadType = " + info.downloadType);
    if (info.downloadType == 1)
    {
      // The path comes from the engine's process for the patch url. Saving and events for patch
      // records are left to PatchUpdateHandler.
      info.filePath = DownloadSDK.getDownloadProcess(info.urlPatch).localFilePath;
      PatchUpdateHandler.getInstance().onPatchDownloaded(info);
    }
    else
    {
      info.filePath = DownloadSDK.getDownloadProcess(info.urlStr).localFilePath;
      // Saved first, so the stored record already has the file path when listeners run and the
      // install starts.
      addDownloadInfo(info);
      LogUtility.debug(this.TAG, "DOWNLOAD_COMPLETED  1" + info.downloadType);
      notifyListeners(eventId.DOWNLOAD_COMPLETED, info);
      ReportUtil.reportAction("300", info.contentKey, info.appId);
      installDownload(info);
    }
  }

  /**
   * Returns 0 when ApkUtil.installApk reports success. It returns -1 for null info, for a file
   * with no readable package name, or for a failed install.
   */
  public int installDownload(DownloadInfo info)
  {
    int result;
    if (info == null)
    {
      LogUtility.info(this.TAG, "installDownload info == null");
      result = -1;
    }
    else
    {
      String apkPath = "";
      // With no path on record, the engine's process for urlStr supplies one, but only if that
      // process is completed. The record is marked 4 and saved even when no path was found.
      if (TextUtils.isEmpty(info.filePath))
      {
        DownloadProcess process = DownloadSDK.getDownloadProcess(info.urlStr);
        if ((process != null) && (process.state == DownloadProcess.STATE_COMPLETED))
          info.filePath = process.localFilePath;
        info.setState(4);
        addDownloadInfo(info);
        if (!TextUtils.isEmpty(info.filePath))
          apkPath = info.filePath;
      }
      else
      {
        apkPath = info.filePath;
      }
      // The package name serves as the check on the file. When ApkUtil returns null, the record is
      // dropped and INSTALL_ERROR is sent, while the file itself stays on disk.
      String apkPackageName = ApkUtil.getApkPackageName(apkPath);
      LogUtility.debug(this.TAG, "installDownload localAPKPath=" + apkPath + ", apkPackageName=" + apkPackageName + " DownloadType=" + info.downloadType);
      if (apkPackageName != null)
      {
        if (ApkUtil.installApk(CommonDataAdapter.getInstance().getContext(), apkPath))
          result = 0;
        else
          result = -1;
      }
      else
      {
        clearDownloadInfo(info.appId);
        notifyListeners(eventId.INSTALL_ERROR, info);
        result = -1;
      }
    }
    return result;
  }

  /**
   * Runs after PackageReceiver sees this package added. The file is deleted while info still holds
   * its path, then the record and its stats entry keyed by sendTime are removed.
   */
  public void onReceiveInstallIntent(DownloadInfo info)
  {
    LogUtility.info(this.TAG, "onReveiveInstallIntent info=" + info);
    ReportUtil.reportAction("310", info.contentKey, info.appId);
    deleteLocalFile(info);
    clearDownloadInfo(info.appId);
    DownloadStatsCache.getInstance().remove(info.sendTime);
  }

  /**
   * Deletes only when a path is set and the file exists. The result of delete is not checked.
   */
  private void deleteLocalFile(DownloadInfo info)
  {
    if (!TextUtils.isEmpty(info.filePath))
    {
      Log.v(this.TAG, "info.filePath=" + info.filePath);
      File file = new File(info.filePath);
      if ((file != null) && (file.exists()))
      {
        Log.v(this.TAG, "f.exists " + file.getAbsolutePath());
        file.delete();
      }
    }
  }

  /**
   * Returns false while no checker is set.
   */
  public boolean isUpdateChecking(String packageName)
  {
    return this.appInstallChecker != null ? this.appInstallChecker.isChecking(packageName) : false;
  }

  /**
   * Synchronized, so events reach listeners one at a time. A null info is logged and dropped,
   * which happens when an engine error url matches no record. Each case calls the matching
   * callback on every listener. Some cases also toast, and completion and url change are reported
   * to DownloadResultReporter.
   */
  public synchronized void notifyListeners(eventId id, DownloadInfo info)
  {
    if (info == null)
    {
      LogUtility.error(this.TAG, "notifyListener info == null id=" + id);
      return;
    }
    switch (id)
    {
    case DOWNLOAD_COMPLETED:
      LogUtility.debug(this.TAG, "onNetworkConnect ###下载完成:" + this.listeners.size());
      for (DownloadListener listener : this.listeners)
        listener.onDownloadComplete(info);
      // createTime here is the value updateTimestamp refreshes each time the engine reports the
      // task waiting.
      DownloadResultReporter.getInstance().report(info.appId, -2, info.createTime, "Success!");
      break;
    case DOWNLOAD_ERROR:
      showToast(CommonDataAdapter.getInstance().getContext().getResources().getString(R.string.open_appstore_download_error));
      LogUtility.debug(this.TAG, "onNetworkConnect ###下载错误:" + this.listeners.size());
      for (DownloadListener listener : this.listeners)
        listener.onDownloadError(info);
      break;
    case DOWNLOAD_UPDATE:
      // Progress updates are throttled to one per second.
      if (System.currentTimeMillis() - this.lastUpdateTime > 1000L)
      {
        this.lastUpdateTime = System.currentTimeMillis();
        LogUtility.debug(this.TAG, "onNetworkConnect ###下载进度更新:" + this.listeners.size());
        // The info argument is not passed on for updates; listeners get every record in state 2.
        // Example: updates at t=1000, 1500 and 2001 ms deliver the first and third only.
        List<DownloadInfo> infos = getInfosByState(2);
        for (DownloadListener listener : this.listeners)
          listener.onDownloadUpdate(infos);
      }
      break;
    case DOWNLOAD_NETWORK_ERROR:
      showToast(CommonDataAdapter.getInstance().getContext().getResources().getString(R.string.open_appstore_network_error));
      LogUtility.debug(this.TAG, "onNetworkConnect ###网络错误:" + this.listeners.size());
      for (DownloadListener listener : this.listeners)
        listener.onNetworkError(info);
      break;
    case DOWNLOAD_PAUSE:
      LogUtility.debug(this.TAG, "onNetworkConnect ###下载暂停:" + this.listeners.size());
      for (DownloadListener listener : this.listeners)
        listener.onDownloadPause(info);
      break;
    case DOWNLOAD_WAIT:
      LogUtility.debug(this.TAG, "onNetworkConnect ###下载等待:" + this.listeners.size());
      for (DownloadListener listener : this.listeners)
        listener.onDownloadWait(info);
      break;
    case DOWNLOAD_CANCEL:
      LogUtility.debug(this.TAG, "onNetworkConnect ###下载取消:" + this.listeners.size());
      for (DownloadListener listener : this.listeners)
        listener.onDownloadCancel(info);
      break;
    case DOWNLOAD_URL_CHANGED_ERROR:
      showToast(CommonDataAdapter.getInstance().getContext().getResources().getString(R.string.open_appstore_download_url_change));
      LogUtility.debug(this.TAG, "onNetworkConnect ###下载地址变更:" + this.listeners.size());
      for (DownloadListener listener : this.listeners)
        listener.onDownloadUrlChanged(info);
      DownloadResultReporter.getInstance().report(info.appId, -5, info.createTime, "Download url has been changed");
      break;
    case DOWNLOAD_INIT_FILE_ERROR:
      showToast(CommonDataAdapter.getInstance().getContext().getResources().getString(R.string.open_appstore_sdcard_error));
      LogUtility.debug(this.TAG, "onNetworkConnect ###初始化文件出错:" + this.listeners.size());
      for (DownloadListener listener : this.listeners)
        listener.onInitFileError(info);
      break;
    case INSTALL_ERROR:
      showToast(CommonDataAdapter.getInstance().getContext().getResources().getString(R.string.open_appstore_install_error));
      LogUtility.debug(this.TAG, "onNetworkConnect ###安装出错:" + this.listeners.size());
      for (DownloadListener listener : this.listeners)
        listener.onInstallError(info.appId, info.packageName);
      break;
    case INSTALL_SUCCESS:
      LogUtility.debug(this.TAG, "onNetworkConnect ###安装成功:" + this.listeners.size());
      for (DownloadListener listener : this.listeners)
        listener.onInstallSuccess(info.appId, info.packageName);
      break;
    case UNINSTALL_SUCCESS:
      Log.v(this.TAG, "###卸载成功:" + this.listeners.size());
      for (DownloadListener listener : this.listeners)
        listener.onUninstallSuccess(info.appId, info.packageName);
      break;
    case PACKAGE_REPLACED:
      Log.v(this.TAG, "###包被替换:" + this.listeners.size());
      for (DownloadListener listener : this.listeners)
        listener.onPackageReplaced(info.appId, info.packageName);
      break;
    default:
      break;
    }
  }

  /**
   * Only onEventPostThread acts. The other delivery modes ignore every event.
   */
  public void onEventAsync(Event event)
  {
  }

  public void onEventBackgroundThread(Event event)
  {
  }

  public void onEventMainThread(Event event)
  {
  }

  /**
   * Reacts only to the "login" source with what 4, the pair registered in registerNetworkListener.
   * new Handler() binds to the calling thread's looper, so this must run on a looper thread. The
   * map swap runs at least 500 ms later on that same thread, so the DB reload below finishes
   * first.
   */
  public void onEventPostThread(Event event)
  {
    if ((event.source.getName().equals("login")) && (event.what == 4))
    {
      pauseActiveDownloads();
      new Handler().postDelayed(new ReloadTask(), 500L);
      DownloadInfoDb.getInstance().reload();
    }
  }

  /**
   * Pauses under the active url (the patch url for type 1). An unknown appId does nothing, and the
   * result is always 0.
   */
  public int pauseDownload(String appId)
  {
    DownloadInfo info = getDownloadInfo(appId);
    if (info != null)
    {
      String url;
      if (info.downloadType == 1)
        url = info.urlPatch;
      else
        url = info.urlStr;
      DownloadSDK.pause(url);
      LogUtility.info(this.TAG, "pause url=" + url + ", appid=" + appId);
    }
    return 0;
  }

  /**
   * Pauses each record in state 2 or 14 and skips null entries. Records in other states are left
   * alone.
   */
  public synchronized void pauseActiveDownloads()
  {
    Iterator iterator = this.downloadInfoMap.values().iterator();
    while (iterator.hasNext())
    {
      DownloadInfo info = (DownloadInfo)iterator.next();
      if ((info == null) || ((info.getState() != 2) && (info.getState() != 14)))
        continue;
      pauseDownload(info.appId);
    }
  }

  /**
   * Subscribes only to what code 4 from the "login" source.
   */
  private void registerNetworkListener()
  {
    LogUtility.info(this.TAG, "初始化网络监听");
    EventCenter.instance.addObserver(this, "login", new int[] { 4 });
  }

  /**
   * Clears each record whose sendTime equals the argument, then removes that key from the stats
   * cache. Null or blank input does nothing. Removing entries while iterating is allowed because
   * ConcurrentHashMap iterators do not throw ConcurrentModificationException.
   */
  public void removeByPackageName(String packageName)
  {
    if ((packageName != null) && (packageName.trim().length() > 0))
    {
      Iterator iterator = this.downloadInfoMap.values().iterator();
      while (iterator.hasNext())
      {
        DownloadInfo info = (DownloadInfo)iterator.next();
        if (packageName.equals(info.sendTime))
          clearDownloadInfo(info.appId);
      }
      DownloadStatsCache.getInstance().remove(packageName);
    }
  }

  /**
   * Runs under the same lock as addListener, so a removal cannot interleave with a duplicate
   * check.
   */
  public void removeListener(DownloadListener listener)
  {
    synchronized (lock)
    {
      if (this.listeners.contains(listener))
        this.listeners.remove(listener);
    }
  }

  // Shows at most one toast per second, and only while the app store screen is resumed.
  public void showToast(String text)
  {
    LogUtility.debug(this.TAG, "onNetworkConnect showToast:" + text + " isResuming=" + AppStoreBaseActivity.isResuming());
    // Example: two errors 300 ms apart show only the first toast, though listeners are notified of
    // both.
    if ((AppStoreBaseActivity.isResuming()) && (System.currentTimeMillis() - this.lastToastTime > 1000L))
    {
      this.lastToastTime = System.currentTimeMillis();
      ToastUtil.getInstance().showToast(text, 1);
    }
  }

  /**
   * Reentrant with startDownload, since both lock the same instance. The JSON switches info to
   * patch mode. With an empty string or a parse failure, info is started as a full download.
   */
  public synchronized void startIncrementalDownload(DownloadInfo info, String updateJson)
  {
    if (TextUtils.isEmpty(updateJson))
    {
      LogUtility.info(this.TAG, "statrDownloadWithUpdateData updateJson empty");
      startDownload(info);
      return;
    }
    try
    {
      JSONObject json = new JSONObject(updateJson);
      // optString and optLong give "" and 0 when a key is missing, so a JSON without "url" still
      // starts a patch download with an empty url.
      String urlPatch = json.optString("url");
      long patchSize = json.optLong("patchsize");
      // Integer division: a patchsize of 3,500,000 bytes logs as 3 MB.
      LogUtility.info(this.TAG, "开始增量更新！！增量包大小=" + patchSize / 1048576L + "MB  urlPatch=" + urlPatch);
      info.urlPatch = urlPatch;
      info.fileSize = patchSize;
      info.downloadType = 1;
      startDownload(info);
    }
    catch (Exception e)
    {
      LogUtility.error(this.TAG, "statrDownloadWithUpdateData jsonException>>>", e);
      startDownload(info);
    }
  }

  public synchronized void startDownload(DownloadInfo info)
  {
    // Without a mounted SD card nothing is recorded or started; listeners get
    // DOWNLOAD_INIT_FILE_ERROR.
    if (!SdCardHelper.isSdCardMounted())
    {
      LogUtility.warn(this.TAG, "无法下载，原因SD卡没有挂载在手机上");
      notifyListeners(eventId.DOWNLOAD_INIT_FILE_ERROR, info);
      return;
    }
    // While the checker is busy with this package, the record is only marked 2 and an update event
    // is sent; the engine is not started.
    if (isUpdateChecking(info.packageName))
    {
      LogUtility.info(this.TAG, "startDownload isUpdateChecking");
      if (info.getState() != 2)
      {
        info.setState(2);
        notifyListeners(eventId.DOWNLOAD_UPDATE, info);
      }
      return;
    }
    // An existing record takes precedence. After the url check, a record already in state 2
    // returns at once. Otherwise only sourceTag is taken from the new info, and the other new
    // fields are dropped.
    DownloadInfo existing = getDownloadInfo(info.appId);
    if (existing != null)
    {
      checkUrlChanged(existing, info);
      if (existing.getState() == 2)
        return;
      existing.sourceTag = info.sourceTag;
      LogUtility.info(this.TAG, "+++++startDownload()+++++ downloadInfo != null>>>downloadInfo.url=" + existing.urlStr + "+++++" + "downloadInfo.downloadType=" + existing.downloadType + "  test" + getDownloadInfo(existing.appId));
      info = existing;
    }
    else
    {
      // The stored DB copy, if any, lends its fields here; otherwise a start is reported.
      checkLocalDownloadInfo(info);
      LogUtility.info(this.TAG, "+++++startDownload()+++++ downloadInfo == null>>>downloadInfo.url=" + info.urlStr + "+++++" + "downloadInfo.downloadType=" + info.downloadType);
    }
    // Saved before DownloadSDK.start, so engine callbacks for this url can find the record through
    // findByAnyUrl.
    addDownloadInfo(info);
    String url;
    if (info.downloadType == 1)
    {
      url = info.urlPatch;
      setting.isPatchUpdate = true;
    }
    else
    {
      url = info.urlStr;
      setting.isPatchUpdate = false;
    }
    // Result 0 means started. 1 and 2 map to DOWNLOAD_NETWORK_ERROR; 3, 4 and 5 to
    // DOWNLOAD_INIT_FILE_ERROR; any other value to DOWNLOAD_ERROR.
    int result = DownloadSDK.start(url, null, setting);
    switch (result)
    {
    case 0:
      LogUtility.info(this.TAG, "DownloadSDK可以开始下载");
      break;
    case 1:
      LogUtility.warn(this.TAG, "无法下载，原因手机已经开启飞行模式");
      notifyListeners(eventId.DOWNLOAD_NETWORK_ERROR, info);
      break;
    case 2:
      LogUtility.warn(this.TAG, "无法下载，原因手机当前无可用网络");
      notifyListeners(eventId.DOWNLOAD_NETWORK_ERROR, info);
      break;
    case 3:
      LogUtility.warn(this.TAG, "无法下载，原因手机空间不足");
      notifyListeners(eventId.DOWNLOAD_INIT_FILE_ERROR, info);
      break;
    case 4:
      LogUtility.warn(this.TAG, "无法下载，原因SD卡空间不足");
      notifyListeners(eventId.DOWNLOAD_INIT_FILE_ERROR, info);
      break;
    case 5:
      LogUtility.warn(this.TAG, "无法下载，原因SD卡没有挂载在手机上");
      notifyListeners(eventId.DOWNLOAD_INIT_FILE_ERROR, info);
      break;
    default:
      LogUtility.error(this.TAG, "DownloadSDK unknown result = " + result);
      notifyListeners(eventId.DOWNLOAD_ERROR, info);
      break;
    }
  }

  /**
   * Stamps the current time on the record matched by url and puts it back under its appId. Only
   * the map is updated, not the database.
   */
  final void updateTimestamp(String url)
  {
    DownloadInfo info = findByAnyUrl(url);
    if (info != null)
    {
      info.createTime = System.currentTimeMillis();
      this.downloadInfoMap.put(info.appId, info);
    }
  }

  /**
   * Each constant has its own case in notifyListeners, which picks the listener callback and any
   * toast or report.
   */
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
  public interface AppInstallChecker
  {
    /**
     * Returns true while packageName is being checked for an update.
     */
    boolean isChecking(String packageName);
  }

  /** Hands the engine's progress of each download on to the listeners, on the main thread. */
  private class DownloadSdkListener
    implements com.tencent.download.DownloadListener
  {
    /**
     * Bound to the main looper, so listener calls run on the main thread whatever thread the
     * engine calls back on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void onProcessChanged(final String url, final DownloadProcess process)
    {
      // Read at callback time, so the posted runnable acts on this state even if the process
      // object changes before it runs.
      final int state = process.state;
      this.mainHandler.post(new Runnable()
      {
        public void run()
        {
          // The lookup happens when the runnable runs, so a record cancelled in between yields
          // null and the update is dropped. Failed and other states are ignored here; failures
          // arrive through DownloadSdkErrorListener.
          DownloadInfo info = findByAnyUrl(url);
          if (info == null)
            return;
          switch (state)
          {
          case DownloadProcess.STATE_WAITING:
            // createTime is refreshed before listeners hear that the task is waiting.
            updateTimestamp(url);
            notifyListeners(eventId.DOWNLOAD_WAIT, info);
            break;
          case DownloadProcess.STATE_DOWNLOADING:
            notifyListeners(eventId.DOWNLOAD_UPDATE, info);
            break;
          case DownloadProcess.STATE_PAUSED:
            notifyListeners(eventId.DOWNLOAD_PAUSE, info);
            break;
          case DownloadProcess.STATE_COMPLETED:
            onDownloadCompleted(info);
            break;
          default:
            break;
          }
        }
      });
    }
  }

  /** Tells the listeners of a download the engine gave up on, on the main thread. */
  private class DownloadSdkErrorListener
    implements DownloadErrorListener
  {
    /**
     * The HTTP status and message are only logged. If the url matches no record, notifyListeners
     * receives null and drops the event.
     */
    public void onDownloadError(final String url, int httpStatus, String message)
    {
      LogUtility.warn(TAG, "download error url=" + url + " status=" + httpStatus + " " + message);
      new Handler(Looper.getMainLooper()).post(new Runnable()
      {
        public void run()
        {
          notifyListeners(eventId.DOWNLOAD_ERROR, findByAnyUrl(url));
        }
      });
    }
  }

  /** Tells the listeners that a downloaded package was installed, removed or replaced. */
  private class PackageReceiver
    extends BroadcastReceiver
  {
    public void onReceive(Context context, Intent intent)
    {
      // The package name is the scheme-specific part of the package: uri.
      String packageName = intent.getData().getSchemeSpecificPart();
      DownloadInfo info = findByPackageName(packageName);
      // An added package only matters if a record has that package name: listeners get
      // INSTALL_SUCCESS, then the file and record are removed. An update also sends PACKAGE_ADDED,
      // so it takes this path too.
      if ("android.intent.action.PACKAGE_ADDED".equals(intent.getAction()))
      {
        if (info != null)
        {
          notifyListeners(eventId.INSTALL_SUCCESS, info);
          onReceiveInstallIntent(info);
        }
        return;
      }
      if (info == null)
        info = new DownloadInfo("", packageName);
      if ("android.intent.action.PACKAGE_REPLACED".equals(intent.getAction()))
        notifyListeners(eventId.PACKAGE_REPLACED, info);
      else if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false))
        notifyListeners(eventId.UNINSTALL_SUCCESS, info);
    }
  }

  /** Takes the downloads of the account now signed in. */
  private class ReloadTask
    implements Runnable
  {
    /**
     * Replaces the whole map with what the database holds after the login reload.
     */
    public void run()
    {
      downloadInfoMap = ((ConcurrentHashMap)DownloadInfoDb.getInstance().loadAll());
    }
  }
}
