/*
 * Holds one app download's identity, URLs, file details and display fields, and carries them
 * between components as a Parcelable. Progress and state are not kept current on their own:
 * getProgress, getState, toString and toJson each look up the live DownloadProcess in DownloadSDK
 * and copy its downloaded size, percent and mapped state into the volatile fields. The lookup key
 * is urlPatch when downloadType is 1 and urlStr otherwise. writeToParcel fixes a field order that
 * CREATOR has to read back in the same sequence.
 */
package com.tencent.open.download.common;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.download.DownloadProcess;
import com.tencent.download.DownloadSDK;
import com.tencent.open.base.LogUtility;
import com.tencent.open.base.NetworkMonitor;
import com.tencent.open.download.api.DownloadManager;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadInfo implements Parcelable {
    private static final String TAG = DownloadInfo.class.getName();
    public String appId;
    public String urlStr;// 下载的url路径
    public String packageName;
    public int networkType = -1;// 下载时使用的网络类型
    public String pushTitle;
    public String sendTime = "";
    public int pushType;
    public long fileSize;
    public long createTime;

    /**
     * Written both by setState and by refreshProgress, which also runs from the unsynchronized
     * getProgress, so it is volatile and not only guarded by the lock.
     */
    volatile int state;
    public String contentKey;
    public String urlPatch;
    public int downloadType = 0; // 0为原始下载，1为拼接包下载
    public String filePath = "";
    int phonyPercent = 0;
    public volatile int progress = 0;
    /**
     * Stays -1 until a refresh finds a matching DownloadProcess.
     */
    volatile long curCompleteSize = -1;
    public Intent noticeIntent;
    public String subContent = ""; // 下载弹框中的提示字段
    public String sourceTag = "0";// 来源
    public String sourceName = "";

    public DownloadInfo() {
    }

    public DownloadInfo(String appId, String _apkdownUrl, String packageName, int networkType, String push_title,
                        String sendTime, int pushType, long fileSize, String filePath, long time,
                        int phonyPercent, int state, String contentKey, String urlPatch, int downloadType) {
        this.appId = appId;
        this.urlStr = _apkdownUrl;
        this.packageName = packageName;
        this.networkType = networkType;
        this.pushTitle = push_title;
        // sendTime is built from appId rather than taken from the argument; appId "123" gives
        // "_123".
        this.sendTime = "_" + appId;
        this.pushType = pushType;
        this.fileSize = fileSize;
        this.filePath = filePath;
        this.createTime = time;
        this.phonyPercent = phonyPercent;
        this.state = state;
        this.contentKey = contentKey;
        this.urlPatch = urlPatch;
        this.downloadType = downloadType;
    }

    /**
     * @param sourceTag    下载来源
     * @param sourceName   来源名称
     * @param noticeIntent 点击安装通知之后的打开intent
     * @param subText      下载弹框中的提示字段
     */
    public DownloadInfo(String appId, String _apkdownUrl, String packageName, String push_title,
                        String sendTime, int pushType, String sourceTag, String sourceName, String contentKey,
                        Intent noticeIntent, String subText) {
        this.appId = appId;
        this.urlStr = _apkdownUrl;
        this.packageName = packageName;
        // The network type is sampled once, when the object is built, and is not updated later.
        this.networkType = NetworkMonitor.getInstance().getNetworkType();
        this.pushTitle = push_title;
        this.sendTime = "_" + appId;
        this.pushType = pushType;
        this.fileSize = 0;
        createTime = System.currentTimeMillis();
        this.phonyPercent = 0;
        // New downloads start in state 1 with a zero file size and the current time as createTime.
        this.state = 1;
        this.sourceTag = sourceTag;
        this.sourceName = sourceName;
        this.contentKey = contentKey;
        this.noticeIntent = noticeIntent;
        this.subContent = subText;
    }

    /**
     * If the SDK has no process for the key, progress, state and curCompleteSize keep their last
     * values.
     */
    private void refreshProgress() {
        // Patch downloads (downloadType 1) are tracked under urlPatch, so the key must match the
        // URL the download was started with.
        DownloadProcess process = DownloadSDK.getDownloadProcess(downloadType == 1 ? urlPatch : urlStr);
        if (process != null) {
            curCompleteSize = process.hasDownSize;
            progress = computePercent(process.totalSize, process.hasDownSize);
            // The SDK's own state code is translated by DownloadManager.mapState before it is
            // stored.
            state = DownloadManager.mapState(process.state);
        }
    }

    /**
     * Each call queries the SDK again, so the returned percent is current; the field alone may be
     * stale.
     */
    public int getProgress() {
        refreshProgress();
        return progress;
    }

    public int getPhonyPercent() {
        return phonyPercent;
    }

    public void setPhonyPercent(int i) {
        phonyPercent = i;
    }

    /**
     * Synchronized with setState, so a refresh and an explicit set do not interleave here.
     */
    public synchronized int getState() {
        refreshProgress();
        return state;
    }

    public synchronized void setState(int state) {
        this.state = state;
    }

    /**
     * Integer percent of currentLength over totalLength, rounded down; 50 of 200 gives 25, 250 of
     * 200 is clamped to 200 and gives 100, and a total of 0 or less gives 0.
     */
    public static int computePercent(long totalLength, long currentLength) {
        if (totalLength <= 0) {
            return 0;
        }
        //当已下载长度大于totalLength时百分比会显示大于100%
        if (currentLength > totalLength) {
            currentLength = totalLength;
        }
        return (int) (100 * currentLength / totalLength);
    }

    public static final Parcelable.Creator<DownloadInfo> CREATOR = new DownloadInfoCreator();

    /**
     * Minimal constructor: every other field keeps its initializer, so state is 0 and
     * curCompleteSize is -1.
     */
    public DownloadInfo(String appId, String packageName) {
        this.appId = appId;
        this.packageName = packageName;
    }

    @Override
    public String toString() {
        // Calls getProgress, so printing triggers an SDK lookup, and the state printed afterwards
        // is the refreshed one.
        return "DownloadInfo [appId=" + appId + ", urlStr=" + urlStr + ", packageName=" + packageName + ", networkType="
                + networkType + ", push_title=" + pushTitle + ", sendTime=" + sendTime + ", fileSize=" + fileSize
                + ", curCompleteSize=" + curCompleteSize + ", pushType=" + pushType + ", progress=" + getProgress() + ", time="
                + createTime + ", phonyPercent=" + phonyPercent + ", filePath=" + filePath + ", noticeIntent="
                + noticeIntent + ", state=" + state + "]" + ", urlPatch=" + urlPatch + ", downloadType=" + downloadType +
                ", subContent=" + subContent;
    }

    /**
     * Produces {"appid", "state", "pro"}; getState and getProgress each refresh separately, so the
     * SDK is queried twice.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("appid", appId);
            json.put("state", getState());
            json.put("pro", getProgress());
        } catch (JSONException e) {
            // On a JSONException the object built so far is returned, possibly missing later keys.
            LogUtility.e(TAG, "onNetworkConnect " + e.getMessage(), e);
        }
        return json;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the cached progress and state without refreshing; the reader must take the fields
        // in exactly this order, including the Intent written as a Parcelable.
        dest.writeString(appId);
        dest.writeString(urlStr);
        dest.writeString(packageName);
        dest.writeInt(networkType);
        dest.writeString(pushTitle);
        dest.writeString(sendTime);
        dest.writeInt(pushType);
        dest.writeLong(fileSize);
        dest.writeLong(createTime);
        dest.writeString(contentKey);
        dest.writeString(urlPatch);
        dest.writeInt(downloadType);
        dest.writeString(filePath);
        dest.writeParcelable(noticeIntent, flags);
        dest.writeInt(phonyPercent);
        dest.writeInt(state);
        dest.writeInt(progress);
        dest.writeLong(curCompleteSize);
        dest.writeString(sourceTag);
        dest.writeString(sourceName);
        dest.writeString(subContent);
    }


}
