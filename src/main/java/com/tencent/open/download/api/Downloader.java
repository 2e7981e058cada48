/*
 * Runs one download described by a DownloadInfo, from the network and storage checks through to
 * the install attempt. startDownload either resumes from piece records stored in DownloadDbHelper
 * or creates two fresh piece records and hands this instance to DownloadInitThread;
 * startPieceDownload then starts one PieceDownloadThread for each piece that still has bytes left.
 * The state is kept in downloadInfo and mirrored to the database by setState, and isDownloading,
 * isPaused and isCompleted read it back. Events go to DownloadManager through reportEvent until
 * clearDownloader sets cleared. complete sets state 4 and tries to install the file, and clears
 * everything if that fails.
 */
package com.tencent.open.download.api;

import android.content.Intent;
import android.os.StatFs;

import com.tencent.open.adapter.CommonDataAdapter;
import com.tencent.open.appcommon.StorageUtil;
import com.tencent.open.base.LogUtility;
import com.tencent.open.base.NetworkUtil;
import com.tencent.open.business.base.AppUtil;
import com.tencent.open.business.base.StatisticsReporter;
import com.tencent.open.business.report.DownloadReporter;
import com.tencent.open.download.DownloadNotificationManager;
import com.tencent.open.download.data.DownloadDbHelper;
import com.tencent.open.download.data.DownloadInfo;
import com.tencent.open.download.data.PieceInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class Downloader
{
  static final String TAG = Downloader.class.getName();
  static int connectTimeout = 5000;
  static int readTimeout = 60000;
  static int bufferSize = 10240;
  /**
   * Replaced as a whole by startDownload and read by the other methods; it is a raw List that the
   * loops cast to PieceInfo.
   */
  volatile List pieceInfos;
  private DownloadListener downloadListener;
  /**
   * Once clearDownloader sets this, reportEvent drops every later event; nothing here resets it.
   */
  private boolean cleared = false;
  final String tempFilePath;
  final String filePath;
  File downloadFile;
  private boolean notificationBound = false;
  /**
   * Gets every PieceDownloadThread that startPieceDownload starts; clearThreads calls stopDownload
   * on each, but nothing here takes entries out of the queue.
   */
  ConcurrentLinkedQueue downloadThreads = new ConcurrentLinkedQueue();
  private Thread updateThread;
  /**
   * Counts the piece threads that have been started; clearThreads sets it back to 0, and in this
   * class it is otherwise only logged.
   */
  int curThreadCount = 0;
  private Intent intent;
  // Progress from which a fresh download reports its first update
  public double progressThreshold = 3.0D + Math.random() * 9.0D;
  public int networkStatus = 0;
  public int networkType = -1;
  protected DownloadInfo downloadInfo;

  /**
   * Both paths are worked out once by DownloadManager from the url and package name, and stay
   * fixed for this instance.
   */
  public Downloader(DownloadInfo downloadInfo)
  {
    this.downloadInfo = downloadInfo;
    this.filePath = DownloadManager.getInstance().getFilePath(this.downloadInfo.url, this.downloadInfo.packageName);
    this.tempFilePath = DownloadManager.getInstance().getTempFilePath(this.downloadInfo.url, this.downloadInfo.packageName);
  }

  /**
   * Returns true only when the stored pieces have at least one nonzero end position. For example,
   * two pieces that both end at 0 give a sum of 0, so the database record is deleted, the list is
   * emptied and startDownload goes down its fresh-start path.
   */
  private boolean isStartDownload()
  {
    if ((this.pieceInfos == null) || (this.pieceInfos.size() == 0))
    {
      LogUtility.info(TAG, "isStartDownload false " + this.downloadInfo.toString());
      return false;
    }
    LogUtility.info(TAG, "isStartDownload true " + this.downloadInfo.toString());
    long endPosSum = 0L;
    for (PieceInfo pieceInfo : (List<PieceInfo>) this.pieceInfos)
      endPosSum += pieceInfo.getEndPos();
    // Pieces without any range are useless records
    if (endPosSum == 0L)
    {
      DownloadDbHelper.getInstance().deleteDownload(this.downloadInfo.url);
      this.pieceInfos.clear();
    }
    return endPosSum > 0L;
  }

  private void startInitThread()
  {
    new DownloadInitThread(this).start();
  }

  /**
   * Starts the piece threads; if the final file is already complete, it calls complete and touches
   * no network.
   */
  final void startPieceDownload()
  {
    if (checkDownloadedFile(this.filePath))
    {
      LogUtility.warn(TAG, "onNetworkConnect 下载文件已存在并且有记录");
      complete();
      return;
    }
    if (this.pieceInfos != null)
    {
      LogUtility.verbose(TAG, "onNetworkConnect 利用线程开始下载数据 infos:" + this.pieceInfos.size() + " curThreadCount:" + this.curThreadCount + "state:" + getState());
      for (PieceInfo pieceInfo : (List<PieceInfo>) this.pieceInfos)
      {
        // A pause stops this loop from starting the remaining pieces; threads that were already
        // started are not stopped here.
        if (isPaused())
          return;
        long startPos = pieceInfo.getStartPos();
        long endPos = pieceInfo.getEndPos();
        long downloadedSize = pieceInfo.getDownloadedSize();
        LogUtility.verbose(TAG, "onNetworkConnect 判断下载size:" + startPos + "  | " + downloadedSize + " | " + endPos + " curThreadCount=" + this.curThreadCount);
        // End positions are inclusive, so a piece still needs data while start plus downloaded is
        // at most end. With start 0 and end 999, downloaded 999 gives 999 ≤ 999, so one byte is
        // left and a thread starts; downloaded 1000 starts nothing.
        if (startPos + downloadedSize <= endPos)
        {
          this.curThreadCount = (1 + this.curThreadCount);
          PieceDownloadThread downloadThread = new PieceDownloadThread(this, pieceInfo.getIndex(), startPos, endPos, downloadedSize);
          this.downloadThreads.add(downloadThread);
          downloadThread.start();
        }
      }
    }
    else
    {
      downloadError();
      DownloadReporter.getInstance().reportError(this.downloadInfo.url, -3, this.downloadInfo.source, "PieceInfos is null");
    }
  }

  /**
   * Free bytes are available blocks times block size, worked out as a long: for example 1000
   * blocks × 4096 = 4,096,000. Without a storage directory it returns 0.
   */
  final long getAvailableSize()
  {
    File storageDirectory = StorageUtil.getStorageDirectory();
    long availableSize = 0L;
    if (storageDirectory != null)
    {
      StatFs statFs = new StatFs(storageDirectory.getPath());
      long blockSize = statFs.getBlockSize();
      availableSize = statFs.getAvailableBlocks() * blockSize;
    }
    return availableSize;
  }

  /**
   * Exceptions from stopDownload are caught and logged, so the counter is still reset afterwards.
   */
  private synchronized void clearThreads()
  {
    LogUtility.verbose(TAG, "onNetworkConnect ###清除遗留线程：getCurThreadCount()=" + this.curThreadCount);
    if (this.downloadThreads.size() > 0)
    {
      try
      {
        for (PieceDownloadThread downloadThread : (ConcurrentLinkedQueue<PieceDownloadThread>) this.downloadThreads)
        {
          LogUtility.verbose(TAG, "onNetworkConnect #######清除遗留线程 thread id = " + downloadThread.getId() + "thread name=" + downloadThread.getName());
          downloadThread.stopDownload();
        }
      }
      catch (Exception exception)
      {
        LogUtility.error(TAG, "onNetworkConnect clearThread>>>", exception);
      }
    }
    this.curThreadCount = 0;
  }

  public static String getFileNameFromUrl(String url)
  {
    int queryIndex = url.indexOf("?");
    if (queryIndex != -1)
      url = url.substring(0, queryIndex);
    return url.substring(1 + url.lastIndexOf("/"), url.length());
  }

  /**
   * True only when totalSize is known (above 0) and equals the file length, so a zero total never
   * counts as done.
   */
  private boolean checkDownloadedFile(String path)
  {
    File file = new File(path);
    if ((file != null) && (file.exists()))
    {
      LogUtility.info(TAG, "checkDownloadedFile fileSize=" + file.length() + " size=" + getTotalSize());
      if ((getTotalSize() > 0L) && (getTotalSize() == file.length()))
        return true;
    }
    return false;
  }

  public void startDownload()
  {
    LogUtility.verbose(TAG, "onNetworkConnect 初始化网络监听");
    LogUtility.verbose(TAG, "onNetworkConnect +++++startDownload()+++++");
    // Set to -1 when each attempt starts; downloadError sets it to 0 when the network is gone.
    this.networkStatus = -1;
    this.networkType = NetworkUtil.getInstance().getNetworkType();
    if (!NetworkUtil.getInstance().isNetworkAvailable())
    {
      downloadError();
      return;
    }
    // Without an SD card it sets state 3 and reports, but it binds no notification and starts no
    // thread.
    if (!StorageUtil.hasSdCard())
    {
      setState(3);
      LogUtility.warn(TAG, "onNetworkConnect >>>无sd卡，直接返回");
      reportEvent(eventId.DOWNLOAD_INIT_FILE_ERROR);
      DownloadReporter.getInstance().reportError(this.downloadInfo.url, -4, this.downloadInfo.source, "SD card not exist");
      return;
    }
    // The check and the switch to state 2 sit under one lock, so of two calls at the same time
    // only the first starts; the second sees state 2 and returns.
    synchronized (this)
    {
      if (getState() == 2)
      {
        LogUtility.warn(TAG, "onNetworkConnect 下载中，返回");
        return;
      }
      clearThreads();
      setState(2);
    }
    startUpdateThread();
    bindNotification();
    this.pieceInfos = DownloadDbHelper.getInstance().getPieceInfos(this.downloadInfo.url);
    // The stored network type is only filled in when it is unset (-1 or lower).
    if (this.downloadInfo.networkType <= -1)
      this.downloadInfo.networkType = NetworkUtil.getInstance().getNetworkType();
    if (isStartDownload())
    {
      File tempFile = new File(this.tempFilePath);
      LogUtility.verbose(TAG, "onNetworkConnect 判断文件是否存在 " + tempFile.getAbsolutePath());
      // Pieces are recorded but the temp file is gone: the progress is reset and the record
      // deleted. State 3 is set first so that the recursive call gets past the state-2 guard and
      // rereads the pieces.
      if (!tempFile.exists())
      {
        LogUtility.verbose(TAG, "onNetworkConnect +++++当异常情况下载了一半的文件被删除时应该重新下载+++++  downloadInfo =" + this.downloadInfo.toString());
        this.downloadInfo.setDownloadedSize(0L);
        this.downloadInfo.setProgress(0);
        reportEvent(eventId.DOWNLOAD_UPDATE);
        setState(3);
        DownloadDbHelper.getInstance().deleteDownload(this.downloadInfo.url);
        startDownload();
        return;
      }
      LogUtility.verbose(TAG, "onNetworkConnect +++++数据库中找到下载信息，继续下载+++++");
      long downloadedSize = 0L;
      long totalSize = 0L;
      // Each piece adds end − start + 1. With pieces [0,499] and 500 downloaded, and [500,999] and
      // 200 downloaded, the total is 1000 and 700 are done, so startPieceDownload starts only the
      // second piece.
      for (PieceInfo pieceInfo : (List<PieceInfo>) this.pieceInfos)
      {
        downloadedSize += pieceInfo.getDownloadedSize();
        totalSize += 1L + (pieceInfo.getEndPos() - pieceInfo.getStartPos());
      }
      this.downloadInfo.setDownloadedSize(downloadedSize);
      this.downloadInfo.totalSize = totalSize;
      reportEvent(eventId.DOWNLOAD_UPDATE);
      if ((totalSize > 0L) && (downloadedSize >= totalSize))
      {
        complete();
        return;
      }
      startPieceDownload();
      return;
    }
    // Fresh start: the two PieceInfo records get only the url and an index before they are stored.
    this.pieceInfos = new ArrayList();
    // progressThreshold lies between 3 and just under 12, so an update is sent before starting
    // only when the percent already reaches it.
    if (this.downloadInfo.getPercent() >= this.progressThreshold)
      reportEvent(eventId.DOWNLOAD_UPDATE);
    LogUtility.verbose(TAG, "onNetworkConnect +++++startDownload()> !isStartDownload()+++++");
    for (int index = 0; index < 2; index++)
    {
      PieceInfo pieceInfo = new PieceInfo(this.downloadInfo.url, index);
      this.pieceInfos.add(pieceInfo);
    }
    LogUtility.warn(TAG, "onNetworkConnect addInfos in startdownload");
    // The DownloadInfo row is inserted only if it is missing, and the new piece rows are added
    // after it.
    if (DownloadDbHelper.getInstance().getDownloadInfo(this.downloadInfo.url) == null)
      DownloadDbHelper.getInstance().addDownloadInfo(this.downloadInfo);
    DownloadDbHelper.getInstance().addPieceInfos(this.pieceInfos);
    // If the init thread cannot be started, the download ends in state 3 with a network error
    // event and error report -6.
    try
    {
      startInitThread();
    }
    catch (Exception exception)
    {
      LogUtility.error(TAG, "" + exception.getMessage(), exception);
      setState(3);
      reportEvent(eventId.DOWNLOAD_NETWORK_ERROR);
      DownloadReporter.getInstance().reportError(this.downloadInfo.url, -6, this.downloadInfo.source, "download");
    }
  }

  /**
   * The in-memory state is set first. States 14, 2 and 3 insert the whole record when none exists;
   * any other case, including state 4 with no record, only calls updateState.
   */
  public void setState(int state)
  {
    this.downloadInfo.setState(state);
    // States 14, 2 and 3 create the record when none is stored yet
    if (((state == 14) || (state == 2) || (state == 3)) && (DownloadDbHelper.getInstance().getDownloadInfo(getUrl()) == null))
    {
      LogUtility.info(TAG, "setstate " + this.downloadInfo.toString());
      DownloadDbHelper.getInstance().addDownloadInfo(this.downloadInfo);
      return;
    }
    DownloadDbHelper.getInstance().updateState(getUrl(), state);
  }

  public void setIntent(Intent intent)
  {
    this.intent = intent;
  }

  public void reportEvent(eventId eventId)
  {
    if (!this.cleared)
      DownloadManager.getInstance().notifyEvent(eventId, this.downloadInfo);
  }

  /**
   * Only the latest listener is kept, and removeDownloadListener later unregisters that one.
   */
  public void setDownloadListener(DownloadListener downloadListener)
  {
    this.downloadListener = downloadListener;
    DownloadManager.getInstance().addListener(this.downloadListener);
  }

  /**
   * Starts at most one update thread per instance; this method is not synchronized.
   */
  public void startUpdateThread()
  {
    if (this.updateThread == null)
    {
      this.updateThread = new Thread(new UpdateRunnable(this), "Phony thread" + this.downloadInfo.url + " update");
      this.updateThread.start();
    }
  }

  public void setProgress(int progress)
  {
    this.downloadInfo.setProgress(progress);
  }

  /**
   * Deletes both the final and the temp file and resets the size and progress; it leaves the
   * database alone.
   */
  public synchronized void deleteFiles()
  {
    LogUtility.info(TAG, "onNetworkConnect DELFILE " + this.filePath + " | " + this.tempFilePath);
    File file = new File(this.filePath);
    if (file.exists())
      file.delete();
    File tempFile = new File(this.tempFilePath);
    if (tempFile.exists())
      tempFile.delete();
    this.downloadInfo.setDownloadedSize(0L);
    this.downloadInfo.setProgress(0);
  }

  /**
   * If the package info can't be read or the install call returns false, it sets state 3 and
   * reports INSTALL_ERROR before clearDownloader sets cleared, so that event is still sent before
   * the record and files are deleted.
   */
  public synchronized void complete()
  {
    LogUtility.verbose(TAG, "onNetworkConnect complete");
    setState(4);
    reportEvent(eventId.DOWNLOAD_COMPLETED);
    StatisticsReporter.report("300", this.downloadInfo.via, this.downloadInfo.url);
    String path = getFilePath();
    if ((AppUtil.getApkPackageInfo(path) != null) && (AppUtil.installApk(CommonDataAdapter.getInstance().getContext(), path)))
      return;
    LogUtility.error(TAG, "onNetworkConnect complete install error>>>");
    setState(3);
    reportEvent(eventId.INSTALL_ERROR);
    clearDownloader();
    DownloadReporter.getInstance().reportError(this.downloadInfo.url, -1, this.downloadInfo.source, "onNetworkConnect complete install error");
  }

  /**
   * Only the state changes here; running piece threads are not stopped by this method.
   */
  public synchronized void pause()
  {
    setState(3);
    reportEvent(eventId.DOWNLOAD_PAUSE);
    LogUtility.verbose(TAG, "onNetworkConnect ====downloader.pause:" + getState());
  }

  /**
   * The cancel event is reported before clearDownloader, which would silence it afterwards.
   */
  public synchronized void cancel()
  {
    setState(3);
    reportEvent(eventId.DOWNLOAD_CANCEL);
    clearDownloader();
    LogUtility.verbose(TAG, "onNetworkConnect ====downloader.cancel:" + getState());
  }

  /**
   * State 14 counts as downloading for isDownloading; the notification is bound before the wait
   * event is sent.
   */
  public void waitDownload()
  {
    setState(14);
    bindNotification();
    reportEvent(eventId.DOWNLOAD_WAIT);
  }

  /**
   * The flag makes sure DownloadNotificationManager is bound to this instance only once.
   */
  public synchronized void bindNotification()
  {
    if (!this.notificationBound)
    {
      LogUtility.warn(TAG, "onNetworkConnect 未绑定通知，走handlePush方法");
      this.notificationBound = true;
      DownloadNotificationManager.getInstance().bindDownloader(this);
    }
  }

  /**
   * A missing network gives DOWNLOAD_NETWORK_ERROR and sets networkStatus to 0; any other failure
   * gives DOWNLOAD_ERROR.
   */
  public void downloadError()
  {
    LogUtility.error(TAG, "onNetworkConnect downloadError");
    setState(3);
    if (!NetworkUtil.getInstance().isNetworkAvailable())
    {
      reportEvent(eventId.DOWNLOAD_NETWORK_ERROR);
      this.networkStatus = 0;
      return;
    }
    reportEvent(eventId.DOWNLOAD_ERROR);
  }

  public int getState()
  {
    return this.downloadInfo.getState();
  }

  public synchronized boolean isDownloading()
  {
    return (getState() == 14) || (getState() == 2);
  }

  public synchronized boolean isPaused()
  {
    return getState() == 3;
  }

  public synchronized boolean isCompleted()
  {
    return getState() == 4;
  }

  public String getFilePath()
  {
    return this.filePath;
  }

  /**
   * cleared is set first so that no event follows; then the threads stop, the listener and manager
   * entry are removed, and the record and files are deleted.
   */
  public void clearDownloader()
  {
    this.cleared = true;
    LogUtility.verbose(TAG, "onNetworkConnect ====clearDownloader");
    clearThreads();
    removeDownloadListener();
    DownloadManager.getInstance().removeDownloader(this.downloadInfo.url);
    DownloadDbHelper.getInstance().deleteDownload(this.downloadInfo.url);
    deleteFiles();
  }

  public void removeDownloadListener()
  {
    DownloadManager.getInstance().removeListener(this.downloadListener);
  }

  public Intent getIntent()
  {
    return this.intent;
  }

  public int getProgress()
  {
    return this.downloadInfo.getProgress();
  }

  public String getAppId()
  {
    return this.downloadInfo.appId;
  }

  public int getNetworkType()
  {
    return this.downloadInfo.networkType;
  }

  public int getVersionCode()
  {
    return this.downloadInfo.versionCode;
  }

  public String getAppName()
  {
    return this.downloadInfo.appName;
  }

  public String getUrl()
  {
    return this.downloadInfo.url;
  }

  public String getIconUrl()
  {
    return this.downloadInfo.iconUrl;
  }

  public String getPackageName()
  {
    return this.downloadInfo.packageName;
  }

  public long getTotalSize()
  {
    return this.downloadInfo.totalSize;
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
}
