/*
 * Keeps an in-memory, most-recent-first list of at most three apps, backed by a JSON array string
 * kept through RecentAppDBHelper. Reading the list fills an empty list from storage, and while
 * fewer than three entries are held it queues background task 11. getRecentAppFromServer sends a
 * request whose HTTP or WNS callback merges the returned apps without duplicates, saves the list
 * and counts down the caller's latch. addRecentApp moves or inserts an app at the front, clears
 * its isRecom flag and rewrites storage. One singleton shares the list with all callers, and a
 * "login" event with what 4 empties it.
 */
package com.tencent.open.appstore;

import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.component.utils.event.Event;
import com.tencent.component.utils.event.EventCenter;
import com.tencent.component.utils.event.IObserver;
import com.tencent.open.adapter.CommonDataAdapter;
import com.tencent.open.appcommon.ChannelSwitch;
import com.tencent.open.appcommon.TaskThread;
import com.tencent.open.base.LogUtility;
import com.tencent.open.base.http.HttpCgiAsyncTask;
import com.tencent.open.base.http.HttpWnsChannelService;
import com.tencent.open.serversetting.ServerSetting;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecentAppHelper implements IObserver.post {
    private static final String TAG = RecentAppHelper.class.getName();

    /**
     * Capacity of the recent list; each add path shown checks it first, so the list never holds
     * more than three entries.
     */
    public static final int RECENT_MAX_COUNT = 3;
    /**
     * Volatile reference set once by the synchronized getInstance.
     */
    private static volatile RecentAppHelper instance;
    /**
     * Index 0 is the most recent app. Callers get this same list object, so later changes show up
     * in lists already returned.
     */
    private volatile ArrayList<AppInfo> mRecentApp = new ArrayList<AppInfo>(
            3);
    private RecentAppDBHelper dbHelper;

    /**
     * Creates the helper on first call; the class-level lock makes every caller get the same
     * instance.
     */
    public static synchronized RecentAppHelper getInstance() {
        if (instance == null) {
            instance = new RecentAppHelper();
        }
        return instance;
    }

    private RecentAppHelper() {
        dbHelper = new RecentAppDBHelper(CommonDataAdapter.getInstance().getQzContext());

        // Subscribes to the "login" source for what code 4, which onEventPostThread handles by
        // clearing the list.
        EventCenter.getInstance().addObserver(this, "login", new int[]{4});
    }

    /**
     * Loads storage only into an empty list, in stored order, keeping the first three entries that
     * parse; entries that fail to parse are logged and skipped. Example: stored array of two apps
     * gives a list of size 2, so task 11 is queued to fetch more. The live list is returned.
     */
    public synchronized ArrayList<AppInfo> getRecentAppList() {
        if (mRecentApp.size() <= 0) {
            JSONArray fromDB = getRecentAppFromDB();
            LogUtility.v(TAG, "getRecentAppList fromDB " + fromDB);

            if (fromDB != null) {
                for (int i = 0; i < fromDB.length(); i++) {
                    try {
                        AppInfo info = new AppInfo(
                                fromDB.getJSONObject(i));
                        addRecentAppToList(info);
                    } catch (JSONException e) {
                        LogUtility.e(TAG, "getRecentAppList>>> ", e);
                    }
                }
            }
        }

        // A full list skips the fetch; a short one queues it on every call.
        if (mRecentApp.size() < RECENT_MAX_COUNT) {
            // task 11 fetches the recent app list from the server
            TaskThread.getInstance().addTask(11);
        }

        return mRecentApp;
    }

    /**
     * Returns the current list at once. When it holds fewer than three, getRecentAppList runs on a
     * new thread, so the returned list may fill in afterwards.
     */
    public ArrayList<AppInfo> checkRecentAppList() {
        if (mRecentApp.size() < RECENT_MAX_COUNT) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    getRecentAppList();
                }
            }).start();
        }
        return mRecentApp;
    }

    /**
     * Null when the stored string is empty or is not a valid JSON array.
     */
    private JSONArray getRecentAppFromDB() {
        String databTmp = dbHelper.getRecentAppInfo();
        if (!TextUtils.isEmpty(databTmp)) {
            try {
                return new JSONArray(databTmp);
            } catch (JSONException e) {
                LogUtility.e(TAG, "getRecentAppFromDB>>> ", e);
            }
        }

        return null;
    }

    /**
     * Example: [A,B,C] plus B gives [B,A,C]; [A,B,C] plus D drops C and gives [D,A,B]. Adding A
     * when it is already first and not recommended returns without touching storage.
     */
    public synchronized void addRecentApp(JSONObject data) {
        LogUtility.d(TAG, "addRecentApp in");

        AppInfo recentApp = new AppInfo(data);

        if (mRecentApp != null) {
            boolean contains = false;
            for (int i = 0; i < mRecentApp.size(); i++) {
                if (mRecentApp.get(i).appId.equals(recentApp.appId)) {
                    contains = true;
                    LogUtility.d(TAG,
                                    "addRecentApp contains" + mRecentApp.size() + " index=" + i);

                    // A recommended entry already at the front still goes on, so its flag is
                    // cleared and the stored copy replaced.
                    if (i <= 0 && !recentApp.isRecom) {
                        return;
                    }

                    changeRecom(recentApp);

                    // The old object is swapped for the one built from data, so that object's
                    // infoJson is what gets saved.
                    mRecentApp.remove(i);
                    mRecentApp.add(0, recentApp);
                    break;
                }
            }

            if (!contains) {
                LogUtility.d(TAG, "addRecentApp not contains");

                // Drops the oldest entry at the end before inserting, keeping the size at three.
                if (mRecentApp.size() >= RECENT_MAX_COUNT) {
                    mRecentApp.remove(mRecentApp.size() - 1);
                }

                changeRecom(recentApp);

                mRecentApp.add(0, recentApp);
            }

            updateRecentAppToDB();
        } else {
            LogUtility.e(TAG, "addRecentApp mRecentApp == null");
        }

    }

    /**
     * Clears the flag both on the field and inside infoJson, because infoJson is what is stored
     * and parsed again on load; the JSON value is the string "false". If infoJson fails to parse,
     * only the field changes.
     */
    private void changeRecom(AppInfo info) {
        LogUtility.v(TAG, "changeRecom");

        if (info.isRecom) {
            info.isRecom = false;
            try {
                JSONObject jo = new JSONObject(info.infoJson);
                jo.put("isRecom", "false");
                info.infoJson = jo.toString();
            } catch (JSONException e) {
                LogUtility.e(TAG, "changeRecom>>>", e);
            }
        }
    }

    /**
     * Rebuilds the whole stored array in list order from each entry's infoJson, leaving out
     * entries whose JSON fails to parse, then replaces the stored value.
     */
    private synchronized void updateRecentAppToDB() {
        JSONArray array = new JSONArray();
        for (AppInfo info : mRecentApp) {
            try {
                array.put(new JSONObject(info.infoJson));
            } catch (JSONException e) {
                LogUtility.e(TAG, "updateRecentAppToDB>>> ", e);
            }
        }

        LogUtility.d(TAG, "updateRecentAppToDB=" + array);

        dbHelper.replace(array.toString());
    }

    /**
     * Appends at the oldest end and ignores the entry once three are held, so storage or server
     * entries never push out existing ones.
     */
    private synchronized void addRecentAppToList(AppInfo info) {
        if (mRecentApp.size() < RECENT_MAX_COUNT) {
            mRecentApp.add(info);
        }
    }

    /**
     * Passes both an HTTP callback and a WNS callback to ChannelSwitch.request, and each callback
     * counts the latch down once.
     */
    public void getRecentAppFromServer(CountDownLatch countDownLatch) {
        Bundle params = new Bundle();
        params.putString("type", "latest_used_app");
        params.putString("platform", "android");
        params.putString("need_message", "1");
        params.putString("keystr", "skey");

        String apiName = ServerSetting.getInstance().getEnvUrl(
                "https://mapp.qzone.qq.com/cgi-bin/mapp/mapp_latest_used_app_qzone", params);

        LogUtility.v(TAG, "getAppRecord request=" + apiName);

        ChannelSwitch.request(apiName, "GET", params,
                new GetRecentAppCallback(countDownLatch),
                new WnsGetRecentAppCallback(countDownLatch), false);

    }

    /**
     * Forwards a response to the shared handler, or counts down the latch directly on failure so a
     * waiting caller is released.
     */
    private class GetRecentAppCallback implements HttpCgiAsyncTask.Callback {
        CountDownLatch mCountDownLatch;

        public GetRecentAppCallback(CountDownLatch countDownLatch) {
            mCountDownLatch = countDownLatch;
        }

        @Override
        public void onResult(JSONObject response) {
            LogUtility.v(TAG, " reponseCode OK. " + response);

            handleGetRecentAppCallbackResult(response, mCountDownLatch);
        }

        @Override
        public void onException(Exception e) {
            LogUtility.d(TAG, "GetRecentAppCallback -> onException : " + e.toString());

            mCountDownLatch.countDown();
        }
    }

    /**
     * WNS counterpart of GetRecentAppCallback, using the same handler and the same latch rule.
     */
    private class WnsGetRecentAppCallback implements HttpWnsChannelService.Callback {
        private CountDownLatch countDownLatch;

        public WnsGetRecentAppCallback(CountDownLatch mCountDownLatch) {
            this.countDownLatch = mCountDownLatch;
        }

        @Override
        public void onResult(JSONObject result) {
            LogUtility.d(TAG,
                    "WnsGetRecentAppCallback handle wns result, result = " + result);
            handleGetRecentAppCallbackResult(result, countDownLatch);
        }

        @Override
        public void onException(Exception e) {
            LogUtility.d(TAG, "GetRecentAppCallback wns -> onException : " + e.toString());
            countDownLatch.countDown();
        }
    }

    /**
     * A null response acts as an empty object, so resultCode is -1 and nothing changes. With
     * resultCode 0, apps are appended in server order, skipping non-object items and apps already
     * present. Example: list [A] and server [A,B,C,D] gives [A,B,C], and D is never read. Storage
     * is rewritten only when the array exists and the list had room. The latch is counted down on
     * every path.
     */
    private synchronized void handleGetRecentAppCallbackResult(JSONObject response, CountDownLatch myLatch) {
        if (response == null) {
            response = new JSONObject();
        }

        int resultCode = response.optInt("resultCode", -1);

        if (resultCode == 0) {
            JSONArray recentAppJsonArray = response.optJSONArray("latest_used_app");

            LogUtility.v(TAG, " recentAppJsonArray. " + recentAppJsonArray);

            if (recentAppJsonArray != null && mRecentApp.size() < RECENT_MAX_COUNT) {
                for (int i = 0; i < recentAppJsonArray.length(); i++) {
                    JSONObject jo = recentAppJsonArray.optJSONObject(i);

                    if (jo != null) {
                        AppInfo appInfo = new AppInfo(jo);

                        boolean contains = false;

                        for (int j = 0; j < mRecentApp.size(); j++) {
                            if (mRecentApp.get(j).appId.equals(appInfo.appId)) {
                                contains = true;
                                break;
                            }
                        }

                        LogUtility.v(TAG, " contains. " + contains);

                        if (!contains) {
                            LogUtility.v(TAG, " add. " + appInfo);

                            addRecentAppToList(appInfo);
                        }

                        if (mRecentApp.size() >= RECENT_MAX_COUNT) {
                            break;
                        }
                    }
                }

                updateRecentAppToDB();
            }
        }

        myLatch.countDown();
    }

    @Override
    public synchronized void onEventPostThread(Event e) {
        if (e.source.getName().equals("login") && e.what == 4) {
            mRecentApp.clear();
        }
    }

}
