/*
 * Shows a drop-down list of the user's recent apps followed by two fixed rows: a "more" row that
 * leads to the my-app page and a last row that leads to the app message feed. Tapping a row
 * launches the app or opens that page. The constructor builds the window and list once.
 * showPopupWindow copies RecentAppHelper's recent list into mirrorAppInfoList, which PopAdapter
 * renders and the click listener indexes, so the two fixed rows sit after the apps. startApp opens
 * a web app, a native app or its detail page through BaseJsCallBack, records the app as recent and
 * fires a startapp event.
 */
package com.tencent.open.appstore;

import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.component.plugin.PluginFragment;
import com.tencent.open.R;
import com.tencent.open.adapter.CommonDataAdapter;
import com.tencent.open.appcommon.AppStoreBaseActivity;
import com.tencent.open.appcommon.ChannelSwitch;
import com.tencent.open.appcommon.js.BaseJsCallBack;
import com.tencent.open.base.LogUtility;
import com.tencent.open.business.base.AppUtil;
import com.tencent.open.business.base.MobileInfoUtil;
import com.tencent.open.business.base.StaticAnalyz;
import com.tencent.open.serversetting.ServerSetting;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * PopMenuWindow
 */
public class PopMenu {

    private static final String TAG = PopMenu.class.getName();

    /**
     * Page the menu is shown from. A footer row leading to this same page does nothing when
     * tapped, and launches are reported only from WEB_APP_VIEW.
     */
    public static final int FEED_MESSAGE_PAGE = 1;
    public static final int MYAPP_PAGE = 2;
    public static final int WEB_APP_VIEW = 3;
    public static final int NORMAL_PAGE = 0;

    /**
     * Visible title length in characters, ellipsis included; see subStringWithDot.
     */
    private static final int TITLE_MAX_LENGTH = 5;

    private int mPageType = NORMAL_PAGE;

    private PluginFragment mFragment;

    private PopupWindow popupWindow;
    private ListView listView;
    private BaseAdapter adapter;
    /**
     * Copy of the recent apps taken in showPopupWindow. Row i of the list is element i here, which
     * keeps the adapter and the click handler in step.
     */
    private ArrayList<AppInfo> mirrorAppInfoList;

    /**
     * Set by the first handled click and cleared on each show, so extra taps before the delayed
     * dismiss launch nothing a second time.
     */
    private boolean hasClicked = false;
    /**
     * Prefix of the channel id sent with a launch; the 1-based row number is appended, so row 0
     * gets the prefix followed by 1.
     */
    private static final String CHANNEL_ID_HEAD = "2480_";

    public PopMenu(PluginFragment fragment, int pageType) {
        mFragment = fragment;
        mPageType = pageType;

        View root = LayoutInflater.from(mFragment.getActivity()).inflate(
                R.layout.com_tencent_open_appstore_pop_menu, null);
        listView = (ListView) root.findViewById(R.id.pop_menu_list);
        adapter = new PopAdapter();
        mirrorAppInfoList = new ArrayList<AppInfo>();
        RecentAppHelper.getInstance().checkRecentAppList();
        listView.setAdapter(adapter);
        listView.setFocusableInTouchMode(true);
        listView.setFocusable(true);
        root.setFocusableInTouchMode(true);
        // Wrap-content window, so measuring its root later gives the popup's width.
        popupWindow = new PopupWindow(root, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        // A non-null background lets the window react to outside touches and the back key.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        // Below API level 14, this swaps PopupWindow's private scroll listener for a wrapper. The
        // wrapper reads the private anchor field on each scroll, returns when the anchor is null
        // and otherwise calls the original listener. Any reflection failure is printed, and the
        // window keeps its stock listener.
        if (Build.VERSION.SDK_INT < 14) {
            try {
                final Field anchorViewField = PopupWindow.class.getDeclaredField("mAnchor");
                anchorViewField.setAccessible(true);
                Field onScrollChangedListenerField = PopupWindow.class
                        .getDeclaredField("mOnScrollChangedListener");
                onScrollChangedListenerField.setAccessible(true);
                final ViewTreeObserver.OnScrollChangedListener originalOnScrollChangedListener = (ViewTreeObserver.OnScrollChangedListener) onScrollChangedListenerField
                        .get(popupWindow);
                onScrollChangedListenerField.set(popupWindow,
                        new ViewTreeObserver.OnScrollChangedListener() {

                            public void onScrollChanged() {
                                try {
                                    View anchor = (View) anchorViewField.get(popupWindow);
                                    if (anchor == null) {
                                        // popup window is about to
                                        // die...
                                        return;
                                    }
                                    originalOnScrollChangedListener.onScrollChanged();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                );
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * show PopuWindow
     * 
     * @param anchor
     */
    public void showPopupWindow(View anchor) {

        // Returns without showing when the fragment is missing, not added or being removed.
        if (mFragment == null || !mFragment.isAdded() || mFragment.isRemoving()) {
            return;
        }

        // Re-arms the click handler for this showing.
        hasClicked = false;

        StaticAnalyz.reportForVia("100", "ANDROIDQZ.STORE.MINIBOX", "100");

        // Refilling the copy before notifying makes the adapter count (list size plus two) match
        // what the click handler indexes.
        mirrorAppInfoList.clear();
        mirrorAppInfoList.addAll(RecentAppHelper.getInstance().getRecentAppList());
        adapter.notifyDataSetChanged();

        // This offset lines the popup's right edge up with the anchor's right edge. For example,
        // an anchor 200 px wide and a popup 150 px wide give an offset of 50. The window wraps its
        // content, so the content's measured width is the popup's.
        popupWindow.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int offsetX = anchor.getWidth() - popupWindow.getContentView().getMeasuredWidth();
        int offsetY = 0;
        popupWindow.showAsDropDown(anchor, offsetX, offsetY);
        // Focus is granted after the window is shown and takes effect through update().
        popupWindow.setFocusable(true);
        popupWindow.update();

        /**
         * item click
         */
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // Rows map from the end of the list. With 3 recent apps the count is 5: rows 0 to 2
            // launch apps, row 3 opens the my-app page and row 4 opens the message feed. A footer
            // row is skipped when the menu is already on that page, but the menu still dismisses.
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (hasClicked || mFragment == null || !mFragment.isAdded()
                        || mFragment.isRemoving()) {
                    return;
                }
                hasClicked = true;
                if (position == adapter.getCount() - 1) {
                    if (mPageType != FEED_MESSAGE_PAGE) {
                        StaticAnalyz.reportForVia("200", "ANDROIDQZ.STORE.MINIBOX.TOASSISTANT",
                                "100");
                        BaseJsCallBack jsCallBack = new BaseJsCallBack(mFragment);
                        jsCallBack
                                .goUrl("{'url':'sd://qapp_social_apps.html?channelId=2480','titleInfo':[{'name':'应用消息','tipNum':0}],'current':0}");
                    }
                }
                else if (position == adapter.getCount() - 2) {
                    if (mPageType != MYAPP_PAGE) {
                        StaticAnalyz.reportForVia("200", "ANDROIDQZ.STORE.MINIBOX.TOMYAPP", "100");
                        BaseJsCallBack jsCallBack = new BaseJsCallBack(mFragment);
                        jsCallBack
                                .goUrl("{'url':'sd://qapp_center_myapp.htm?type=myapp&index=0&channelId=2480','titleInfo':[{'name':'我的应用','tipNum':0}],'current':0}");
                    }
                }
                else if (position < mirrorAppInfoList.size()) {
                    startApp(mirrorAppInfoList.get(position), position);
                }

                // Runs for every handled click, including footer rows that navigate nowhere.
                dismiss();

            }
        });
    }

    /**
     * dismiss PopupWindow
     */
    public void dismiss() {
        // Nothing is dismissed once the fragment is detached, removed or removing.
        if (mFragment == null || !mFragment.isAdded() || mFragment.isDetached()
                || mFragment.isRemoving()) {
            return;
        }
        if (popupWindow.isShowing()) {
            // Dismissal is posted 100 ms later on the calling thread's looper. Focus is dropped
            // after the window closes, and any exception there is only logged.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    try {
                        popupWindow.dismiss();
                        popupWindow.setFocusable(false);
                    }
                    catch (Exception e) {
                        LogUtility.e(TAG, "dismiss>>>", e);
                    }
                }

            }, 100);
        }
    }

    /**
     * start APP
     * 
     * @param mAppInfo
     */
    public void startApp(AppInfo mAppInfo, int position) {
        // A null AppInfo or fragment, or an infoJson that does not parse, ends the call without
        // launching or recording anything.
        if (mAppInfo == null) {
            return;
        }
        if (mFragment == null) {
            return;
        }

        BaseJsCallBack jsCallBack = new BaseJsCallBack(mFragment);
        JSONObject jobj_appInfo = null;
        try {
            jobj_appInfo = new JSONObject(mAppInfo.infoJson);
        }
        catch (JSONException ex) {
            LogUtility.e(TAG, "startApp appInfoJSON exception", ex);
            return;
        }

        // An empty package name marks a web app; anything else takes the native path.
        boolean isWebApp = TextUtils.isEmpty(mAppInfo.packageName);

        if (isWebApp) {
            // Launches are reported only from WEB_APP_VIEW. The via id ends in 0 plus the 1-based
            // row (row 0 gives 01), and reportStartApp is also called.
            if (mPageType == WEB_APP_VIEW) {
                StaticAnalyz.reportForVia("500", "ANDROIDQZ.STORE.MINIBOX.0" + (position + 1),
                        mAppInfo.appId);
                reportStartApp(mAppInfo.appId);
            }

            JSONObject web_ai = new JSONObject();
            try {
                web_ai.put("appid", mAppInfo.appId);
                web_ai.put("strUrl", mAppInfo.url);
                LogUtility.d(TAG, "appInfoJSON = " + jobj_appInfo.toString() + " sourcetype = "
                        + jobj_appInfo.optInt("sourcetype"));
                // A sourcetype of 2 maps to type 1; anything else maps to 0. For type 1 the quick
                // bar follows the quickbar field; other types always show it, and fullScreen is
                // its inverse. Example: sourcetype 2 with quickbar 0 gives type 1, showQuickBar 0
                // and fullScreen 1.
                web_ai.put("type", jobj_appInfo.optInt("sourcetype") == 2 ? 1 : 0);
                boolean showQuickIcon = (web_ai.opt("type") != null && (Integer)web_ai.opt("type") == 1) ? jobj_appInfo
                        .optInt("quickbar") == 1 : true;
                web_ai.put("showQuickBar", showQuickIcon ? 1 : 0);
                web_ai.put("orientation", jobj_appInfo.optInt("orientation"));
                web_ai.put("fullScreen", showQuickIcon ? 0 : 1);
                web_ai.put("appName", mAppInfo.appName);
            }
            catch (JSONException e) {
                LogUtility.e(TAG, "startApp web parseJson>>> ", e);
                return;
            }
            LogUtility.d(TAG, "appInfoJSON goWebApp = " + web_ai);
            jsCallBack.goWebApp(web_ai.toString());
        }
        else { // native app
            // An app that is not installed opens its detail page, tagged with the row's channel
            // id. The method then returns before the recent list is updated or the startapp event
            // fires.
            if (!AppUtil.appIsExists(mAppInfo.packageName)) {
                jsCallBack.goUrl("sd://qapp_center_detail.htm?id=" + mAppInfo.appId + "&channelId="
                        + CHANNEL_ID_HEAD + (position + 1), true);
                return;
            }

            // for web popmenu
            if (mPageType == WEB_APP_VIEW) {
                StaticAnalyz.reportForVia("500", "ANDROIDQZ.STORE.MINIBOX.0" + (position + 1),
                        mAppInfo.appId);
                reportStartApp(mAppInfo.appId);
            }

            // appType picks the launch call. Types 1 and 3 use startOpenApp with different
            // arguments, type 2 uses startAppWithData, and 0, 4 and any other value use plain
            // startApp.
            switch (mAppInfo.appType) {
                case 0:
                    jsCallBack.startApp(mAppInfo.packageName, null);
                    break;
                case 1:
                    jsCallBack.startOpenApp(mAppInfo.packageName, null, mAppInfo.appId, "", "");
                    break;
                case 2:
                    jsCallBack.startAppWithData(mAppInfo.packageName, null);
                    break;
                case 3:
                    jsCallBack.startOpenApp(mAppInfo.packageName, null, mAppInfo.appId);
                    break;
                case 4:
                    jsCallBack.startApp(mAppInfo.packageName, null);
                    break;
                default:
                    jsCallBack.startApp(mAppInfo.packageName, null);
                    break;
            }
        }

        // Reached after a web launch or an installed native launch. RecentAppHelper stores the
        // parsed info JSON, not the AppInfo.
        RecentAppHelper.getInstance().addRecentApp(jobj_appInfo);
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("app", jobj_appInfo);
            // If the payload cannot be built, the error is logged and the event still fires with
            // whatever fields were added.
            jobj.put("channelId", CHANNEL_ID_HEAD + (position + 1));
        }
        catch (JSONException e) {
            LogUtility.e(TAG, "startApp native parseJson>>> ", e);
        }

        LogUtility.d(TAG, "startApp nofigy=" + jobj);
        // The startapp event is delivered only when the host is an AppStoreBaseActivity.
        if (mFragment != null && mFragment instanceof AppStoreBaseActivity) {
            ((AppStoreBaseActivity)mFragment).loadJSInterface("javascript:QzoneApp.fire('startapp', "
                    + jobj.toString() + ");void(0);");
        }

    }

    /**
     * Builds GET parameters for the latest-used-app report, taking the resolution from the
     * fragment's activity. The URL is adjusted by ServerSetting for the current environment and
     * sent through ChannelSwitch. The second put of version replaces the first, so 0 is sent.
     */
    private void reportStartApp(String appid) {
        if (mFragment == null || !mFragment.isAdded() || mFragment.isRemoving()) {
            return;
        }
        Bundle params = new Bundle();
        params.putString("platform", CommonDataAdapter.getInstance().getPlatform());
        params.putString("type", "latest_used_app");
        params.putString("keytype", "256");
        params.putString("keystr", "skey");
        params.putString("uin", CommonDataAdapter.getInstance().getUin() + "");
        params.putString("version", "");
        params.putString("resolution", MobileInfoUtil.getDisplay(mFragment.getActivity()));
        params.putString("appid", appid);
        params.putString("version", "0");
        String url = "https://mapp.qzone.qq.com/cgi-bin/mapp/mapp_report";
        ChannelSwitch.request(ServerSetting.getInstance().getEnvUrl(url, params), "GET", params,
                null, null, true);
    }

    /**
     * Renders the recent apps in copy order, then the my-app row, then the message-feed row with
     * its unread badge. Row views are recycled through a ViewHolder kept in each view's tag.
     */
    private final class PopAdapter extends BaseAdapter {

        private final class ViewHolder {
            TextView appName, tips;
        }

        @Override
        public int getCount() {
            // The two fixed rows are always counted, so the menu never has fewer than two rows.
            if (mirrorAppInfoList != null) {
                return mirrorAppInfoList.size() + 2;
            }
            else {
                return 2;
            }
        }

        /**
         * No items are exposed; callers index mirrorAppInfoList by position instead.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            // Returns null instead of a view when the fragment is missing, not added or being
            // removed.
            if (mFragment == null || !mFragment.isAdded() || mFragment.isRemoving()) {
                return null;
            }

            ViewHolder viewHolder = null;

            if (convertView == null) {
                convertView = LayoutInflater.from(mFragment.getActivity()).inflate(
                        R.layout.com_tencent_open_appstore_pop_menu_item, null);
                viewHolder = new ViewHolder();
                convertView.setTag(viewHolder);
                viewHolder.appName = (TextView) convertView.findViewById(R.id.pop_item_title);
                viewHolder.tips = (TextView) convertView.findViewById(R.id.pop_item_tips);
            }
            else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Each branch sets the background, text and badge visibility, because a recycled view
            // may still carry another row's state.
            if (pos == getCount() - 1) {
                convertView.setBackgroundResource(R.drawable.com_tencent_open_appstore_pop_btn_b);
                viewHolder.appName.setText(mFragment.getResources().getString(
                        R.string.open_appstore_appfeedlist));
                long count = CommonDataAdapter.getInstance().getAppFeedCount();
                updateTipCount(viewHolder.tips, count);
            }
            else if (pos == getCount() - 2) {
                convertView.setBackgroundResource(R.drawable.com_tencent_open_appstore_pop_btn_a);
                viewHolder.appName.setText(mFragment.getResources().getString(
                        R.string.open_appstore_more));
                viewHolder.tips.setVisibility(View.GONE);
            }
            else {
                convertView.setBackgroundResource(R.drawable.com_tencent_open_appstore_pop_btn_a);

                AppInfo mAppInfo = mirrorAppInfoList.get(pos);

                String appName = subStringWithDot(mAppInfo.appName, TITLE_MAX_LENGTH);
                viewHolder.appName.setText(appName);

                // A recommended app shows the badge as an image with empty text.
                if (mAppInfo.isRecom) {
                    viewHolder.tips.setVisibility(View.VISIBLE);
                    viewHolder.tips
                            .setBackgroundResource(R.drawable.com_tencent_open_appstore_pop_rec);
                    viewHolder.tips.setText("");
                }
                else {
                    viewHolder.tips.setVisibility(View.GONE);
                }
            }
            return convertView;
        }

        /**
         * update tip count
         * 
         * @param ref
         * @param count
         */
        private void updateTipCount(TextView ref, long count) {
            // Counts 1 to 9 show as digits on the small badge, and 10 or more show as "10+" on the
            // wider one. Zero or a negative count hides the badge. The size is reset to wrap
            // content so the badge fits its text.
            if (ref == null) {
                return;
            }

            if (count > 0) {
                int res = R.drawable.com_tencent_open_appstore_pop_prompt1;
                LayoutParams lp = ref.getLayoutParams();
                String countStr = "";
                if (count < 10) {
                    countStr = String.valueOf(count);
                    res = R.drawable.com_tencent_open_appstore_pop_prompt1;
                }
                else {
                    countStr = "10+";
                    res = R.drawable.com_tencent_open_appstore_pop_prompt2;
                }
                lp.width = LayoutParams.WRAP_CONTENT;
                lp.height = LayoutParams.WRAP_CONTENT;
                ref.setText(countStr);
                ref.setBackgroundResource(res);
                ref.setLayoutParams(lp);
                ref.setVisibility(View.VISIBLE);
            }
            else {
                ref.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A string longer than maxLen keeps maxLen-1 characters plus an ellipsis, so with 5 "ABCDEFG"
     * becomes "ABCD…". A string of exactly 5 stays whole, and null or empty gives "".
     */
    private static String subStringWithDot(String str, int maxLen) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        if (str.length() > maxLen) {
            return str.substring(0, maxLen - 1) + "…";
        }
        return str;
    }
}
