/*
 * Keeps the current account's list of shielded apps and talks to the server to read that list or
 * to flip one app's shielded state, telling registered observers of each outcome. fetchShieldData
 * and setOneShieldData each build a form with uin, sid and fixed key fields and send it through
 * ChannelSwitch with two callback types. Both callback types end in the same pair of handlers, so
 * a reply is processed the same way whichever channel answers. One boolean per request kind drops
 * new calls while a request is in flight, and the result and exception handlers clear it first
 * thing. Success events carry the live shared list, which callers such as the settings screen also
 * edit in place.
 */
package com.tencent.open.appfeed;

import android.os.Bundle;

import com.tencent.open.R;
import com.tencent.open.adapter.CommonDataAdapter;
import com.tencent.open.appcommon.ChannelSwitch;
import com.tencent.open.base.LogUtility;
import com.tencent.open.base.ResUtils;
import com.tencent.open.base.http.HttpCgiAsyncTask;
import com.tencent.open.base.http.HttpWnsChannelService;
import com.tencent.open.component.utils.observers.Observer;
import com.tencent.open.component.utils.observers.SimpleObservable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppShieldService extends SimpleObservable implements Observer {
    private static String TAG = "AppShieldService";

    public static final int CMD_FETCH_SHIELD_DATA = 11;

    /**
     * Event id sent after a fetch: the payload is the list on success, or null followed by a code
     * and a message on failure.
     */
    public static final int EVENT_SHIELD_DATA_CHANGE = 1;

    /**
     * Event id sent after a set request, with the same payload shape as the fetch event.
     */
    public static final int EVENT_SET_SHIELD_DATA = 2;
    /**
     * 接口访问频率控制
     */
    private boolean mIsSetting = false;

    /**
     * Set while a fetch is pending; fetchShieldData returns at once while it is true.
     */
    private boolean mIsGetting = false;

    /**
     * Account this instance was built for; getInstance compares it with the current uin.
     */
    private long uin = 0;

    private static AppShieldService service = null;

    /**
     * Builds a new instance when none exists or when the signed-in uin differs from the one it was
     * made for. After an account change, callers therefore get an empty list and cleared flags
     * instead of the previous account's data. Synchronized so concurrent first calls cannot create
     * two instances.
     */
    public static synchronized AppShieldService getInstance() {
        if (service == null || service.uin != CommonDataAdapter.getInstance().getUin()) {
            service = new AppShieldService();
        }
        return service;
    }

    /**
     * The field is never reassigned here, only cleared and refilled, so every holder of the
     * reference sees each update.
     */
    private List<AppShieldData> shieldDatas = new ArrayList<AppShieldData>();
    private AppShieldService() {
        uin = CommonDataAdapter.getInstance().getUin();
    }

    /**
     * 获取屏盖应用数据列表
     */
    public List<AppShieldData> getShieldDatas() {
        // Returns the live list itself; the settings screen clears and refills it directly.
        return shieldDatas;
    }

    public int getCount() {
        // Locks on the instance, the same lock the fetch and set handlers hold while rewriting the
        // list.
        synchronized (this) {
            return shieldDatas.size();
        }
    }

    /**
     * 设置单条屏盖信息
     */
    public void setOneShieldData(String appid, boolean ifShielded){
        // A second set call while one is pending is dropped silently, and no event is sent for it.
        if (mIsSetting) {
            return;
        }
        mIsSetting = true;
        String url = "https://api.example/cgi-bin/appstage/set_request_priv.cgi";

        String sid = CommonDataAdapter.getInstance().getSid();
        String uinStr = String.valueOf(CommonDataAdapter.getInstance().getUin());
        String httpMethod = "POST";
        Bundle params = new Bundle();
        params.putString("uin", uinStr);
        params.putString("keystr", sid);
        params.putString("keytype", "256");
        // 根据公参platform 21
        params.putString("platform", "21");
        // True asks the server to add the appid to the shielded set, false to remove it; exactly
        // one of the two keys is sent.
        if(ifShielded) {
            params.putString("add_appids", appid);
        }else {
            params.putString("del_appids", appid);
        }
        ChannelSwitch.request(url, httpMethod, params,
                new SetShieldDataCallback(), new WnsSetShieldDataCallback(), false);
    }

    private class SetShieldDataCallback implements HttpCgiAsyncTask.Callback{
        @Override
        public void onResult(JSONObject result) {
            handleSetShieldDataCallbackResult(result);
        }

        @Override
        public void onException(Exception e) {
            handleSetShieldDataCallbackException(e);
        }
    }

    private class WnsSetShieldDataCallback implements HttpWnsChannelService.Callback {
        @Override
        public void onResult(JSONObject result) {
            handleSetShieldDataCallbackResult(result);
        }

        @Override
        public void onException(Exception e) {
            handleSetShieldDataCallbackException(e);
        }
    }

    private void handleSetShieldDataCallbackResult(JSONObject result) {
        // Cleared before parsing, so even a malformed reply lets the next set request through.
        mIsSetting = false;
        try {
            int ret = result.getInt("ret");
            String msg = result.getString("msg");
            LogUtility.d(TAG, "SetShieldDataCallback ret: "+ret+", msg: "+msg);
            // Nonzero ret: observers get null in the list slot, then ret and msg, which the
            // settings screen shows in a toast.
            if(ret != 0){
                notify(EVENT_SET_SHIELD_DATA, null, ret, msg);
                return;
            }
            long uinReturn = result.getLong("uin");
            // A reply for another account is ignored without any event, leaving the list
            // untouched.
            if (uinReturn != CommonDataAdapter.getInstance().getUin()) {
                // 如果返回的uin与当前uin 不一致 不处理
                return;
            }
            String appidReturn = result.getString("appid");
            synchronized (this) {
                // Flips each matching entry instead of setting it from the request, so the local
                // state depends on the reply naming the right app. For example, entry "100" with
                // ifShielded false becomes true after a reply with appid "100".
                for (AppShieldData item : shieldDatas) {
                    if (item.appid.equals(appidReturn)) {
                        item.ifShielded = !item.ifShielded;
                    }
                }
            }
            // On success the whole list is sent, and observers read the flipped state from it.
            notify(EVENT_SET_SHIELD_DATA, shieldDatas);
        } catch (Exception e) {
            LogUtility.e(TAG, "SetShieldDataCallback onResult, result: " + result.toString()
                    + "exception:" + e.getMessage());
        }
    }

    private void handleSetShieldDataCallbackException(Exception e) {
        mIsSetting = false;
        LogUtility.e(TAG, "SetShieldDataCallback onException  exception:" + e.getMessage());
        // Uses -1 as the code so observers see the same null-list failure shape as a server error.
        notify(EVENT_SET_SHIELD_DATA, null, -1, e.getMessage());
    }

    /**
     * 获取屏盖应用列表
     */
    public void fetchShieldData(){
        if (mIsGetting) {
            return;
        }
        mIsGetting = true;
        String url = "https://api.example/cgi-bin/appstage/get_request_priv.cgi";
        String sid = CommonDataAdapter.getInstance().getSid();
        String uinStr = String.valueOf(CommonDataAdapter.getInstance().getUin());
        // Fetch is a GET with the same identity fields as the set request and no appid.
        String httpMethod = "GET";
        Bundle params = new Bundle();
        params.putString("uin", uinStr);
        params.putString("keystr", sid);
        params.putString("keytype", "256");
        // 根据公参platform 21
        params.putString("platform", "21");
        ChannelSwitch.request(url, httpMethod, params, new FetchShieldDataCallback(), new WnsFetchShieldDataCallback(),
                false);
    }

    private class FetchShieldDataCallback implements HttpCgiAsyncTask.Callback{
        @Override
        public void onResult(JSONObject result) {
            handleFetchShieldDataCallbackResult(result);
        }

        @Override
        public void onException(Exception e) {
            handleFetchShieldDataCallbackException(e);
        }
    }

    private class WnsFetchShieldDataCallback implements HttpWnsChannelService.Callback {
        @Override
        public void onResult(JSONObject result) {
            handleFetchShieldDataCallbackResult(result);
        }

        @Override
        public void onException(Exception e) {
            handleFetchShieldDataCallbackException(e);
        }
    }

    private void handleFetchShieldDataCallbackResult(JSONObject result) {
        mIsGetting = false;
        try {
            int ret = result.getInt("ret");
            String msg = result.getString("msg");
            LogUtility.d(TAG, "FetchShieldDataCallback ret: " + ret + ", msg: " + msg);
            if(ret != 0){
                notify(EVENT_SHIELD_DATA_CHANGE, null, ret, msg);
                return;
            }
            synchronized (this) {
                // Emptied before parsing, so a parse error part way through leaves the list empty
                // or partial and sends no event.
                shieldDatas.clear();
                JSONObject dataJson = result.getJSONObject("data");
                JSONArray appidsJson = dataJson.getJSONArray("appids");
                for (int i = 0; i < appidsJson.length(); i++) {
                    JSONObject appJson = (JSONObject) appidsJson.opt(i);
                    AppShieldData item = new AppShieldData();
                    // Read as an int and stored as text, for example 12345 becomes "12345"; a
                    // non-numeric value throws.
                    item.appid = String.valueOf(appJson.getInt("appid"));
                    item.appNameString = appJson.getString("appname");
                    if (item.appNameString.equals("")) {
                        item.appNameString = ResUtils.getString(R.string.not_define);
                    }
                    item.appIconUrlString = appJson.getString("icon");
                    // Swaps the icon suffix, for example a_50_m.png becomes a_100_m.png.
                    if (item.appIconUrlString.contains("50_m.png")) {
                        item.appIconUrlString = item.appIconUrlString.replace("50_m.png", "100_m.png");
                    }
                    // Every app the server returns is shielded, so each entry starts true; only
                    // set replies flip it.
                    item.ifShielded = true;
                    shieldDatas.add(item);
                }
            }
            notify(EVENT_SHIELD_DATA_CHANGE, shieldDatas);
        } catch (Exception e) {
            LogUtility.e(TAG, "FetchShieldDataCallback onResult, result: " + result.toString()
                            + "exception:" + e.getMessage());
        }
    }

    private void handleFetchShieldDataCallbackException(Exception e) {
        mIsGetting = false;
        LogUtility.e(TAG, "FetchShieldDataCallback onException  exception:" + e.getMessage());
        notify(EVENT_SHIELD_DATA_CHANGE, null, -1, e.getMessage());
    }

    private CommonTaskThread mCommonTaskThread = new CommonTaskThread("AppShield");

    @Override
    public void onNotify(final Object sender, final int eventId, final Object... args) {
        // Calls from other observables run on this service's own task thread, and any exception
        // there is logged rather than passed to the notifier.
        mCommonTaskThread.post(new Runnable() {
            @Override
            public void run() {
                try {
                    onUpdate(sender, eventId, args);
                } catch (Exception e) {
                    LogUtility.e(TAG, "onNotify. e:" + e.getMessage());
                }
            }
        });
    }

    private void onUpdate(Object sender, int eventId, Object[] args) {
    }
}
