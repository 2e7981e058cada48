/*
 * Fragment that lists shielded apps and lets the user toggle one. It runs in two modes chosen by
 * the "from" argument. Opened from H5, it shows two tabs: the left lists only the app passed in
 * the arguments and the right lists the server's shielded apps. Opened from common settings, it
 * fetches and shows the server list under a plain title. It edits AppShieldService's shared list
 * and asks the service to fetch or flip entries. Results come back through onNotify, which moves
 * them to the UI thread before onLogicEventUI updates the adapter, tips and toasts.
 */
package com.tencent.open.appfeed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.component.plugin.PluginFragment;
import com.tencent.open.R;
import com.tencent.open.appcommon.ThemeSwitch;
import com.tencent.open.base.APNUtil;
import com.tencent.open.base.LogUtility;
import com.tencent.open.base.ResUtils;
import com.tencent.open.base.ToastUtil;
import com.tencent.open.business.base.Constants;
import com.tencent.open.business.base.TitleBarCreator;
import com.tencent.open.component.utils.observers.Observer;

import java.util.List;

public class AppShieldSettingActivity extends PluginFragment implements Observer, View.OnClickListener {
    /**
     * Values of the "from" argument; 0, which is what an absent key yields, selects neither mode's
     * setup.
     */
    public static final int FROM_H5 = 1;
    public static final int FROM_COMMON_SETTING = FROM_H5 + 1;

    private int from;

    private String TAG = AppShieldSettingActivity.class.getName();

    private Button mBackButton;
    private Button mLeftTitleButton;
    private Button mRightTitleButton;
    private ListView mListView;
    private View mCheckNetWorkView;

    private TextView title;
    private TextView tips;
    private TextView noneTips;

    private AppShieldListAdapter mShieldListAdapter;
    /**
     * Instance captured in initAppData; listeners are added to and removed from this exact
     * instance.
     */
    private AppShieldService mCurService;

    RelativeLayout titleLayout;

    /**
     * Tab ids passed to onTitleClick: left for the H5 app, right for the fetched list.
     */
    private static final int BUTTON_LEFT = 1;
    private static final int BUTTON_RIGHT = BUTTON_LEFT + 1;

    protected View rootView;

    /**
     * The app passed in from H5. It goes into the service list as the same object, so the service
     * flipping that entry also changes this flag, which the back button reads. Outside H5 mode it
     * keeps null fields and false.
     */
    private AppShieldData curH5ShiedData = new AppShieldData();

    /**
     * A new fragment has no arguments yet, so the bundle normally becomes its arguments directly.
     */
    public static AppShieldSettingActivity getInstance(Bundle bundle) {
        AppShieldSettingActivity instance = new AppShieldSettingActivity();
        if (instance.getArguments() == null) {
            instance.setArguments(bundle);
        } else {
            instance.getArguments().putAll(bundle);
        }
        return instance;
    }

    public static final int APPSHIELD_FETCH_DATA = 11;
    public static final int APPSHIELD_SET_SHIELD = 12;

    /**
     * Messages that arrive after the fragment is detached or while it is being removed are
     * ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!isAdded() || isRemoving()) {
                return;
            }
            super.handleMessage(msg);
            if (msg.what == APPSHIELD_FETCH_DATA) {
                // Looks the singleton up again instead of using mCurService.
                AppShieldService.getInstance().fetchShieldData();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            if (getArguments() != null) {
                from = getArguments().getInt("from");
            }
        } catch (Exception e) {
            LogUtility.e(TAG, "onCreate. exception", e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int nSwitch = ThemeSwitch.getSwitch();
        String theme = ThemeSwitch.getTheme();
        // Dark layout only when the switch is 0 and the theme is "dark"; any other combination
        // gets the light layout.
        if (nSwitch == 0 && theme.equals("dark")) {
            rootView = inflater.inflate(R.layout.qz_setting_app_shield_dark, container, false);
        } else {
            rootView = inflater.inflate(R.layout.qz_setting_app_shield_light, container, false);
        }

        // Order matters: initUI finds the list and banner views that initAppData then binds and
        // updates.
        initTitleBar();
        initUI();
        initAppData();

        return rootView;
    }

    private void initTitleBar() {
        Activity activity = getActivity();
        View titleBar = TitleBarCreator.getTitleBar(activity);
        LinearLayout root = (LinearLayout) rootView.findViewById(R.id.main_layout);
        // Index 0 puts the title bar above the layout's existing children.
        root.addView(titleBar, 0);
    }

    private void initUI() {
        titleLayout = (RelativeLayout) rootView.findViewById(Constants.R_ID_TITLE_BAR);
        mLeftTitleButton = (Button) rootView.findViewById(R.id.qz_title_left_button);
        mRightTitleButton = (Button) rootView.findViewById(R.id.qz_title_right_button);
        title = (TextView) rootView.findViewById(R.id.qz_title);
        // Hidden by default; only common-settings mode shows the plain title.
        title.setVisibility(View.GONE);
        title.setText(getString(R.string.app_shielded));
        mLeftTitleButton.setText(getString(R.string.app_not_shielded));
        mRightTitleButton.setText(getString(R.string.app_shielded));
        mLeftTitleButton.setOnClickListener(this);
        mRightTitleButton.setOnClickListener(this);

        tips = (TextView) rootView.findViewById(R.id.tips);
        noneTips = (TextView) rootView.findViewById(R.id.none_tips);

        // H5 mode starts on the left tab, matching the single-app list that initAppData sets up.
        if (FROM_H5 == from) {
            mLeftTitleButton.setVisibility(View.VISIBLE);
            mRightTitleButton.setVisibility(View.VISIBLE);
            mLeftTitleButton.setSelected(true);
            tips.setVisibility(View.VISIBLE);
            tips.setText(ResUtils.getString(R.string.no_more_receive));
        } else if (FROM_COMMON_SETTING == from) {
            title.setVisibility(View.VISIBLE);
        }
        mBackButton = (Button) rootView.findViewById(R.id.qz_setting_back_button);
        mBackButton.setVisibility(View.VISIBLE);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isAdded() || isRemoving()) {
                    return;
                }
                // 1 means the H5 app ended up shielded, otherwise 0; outside H5 mode the flag
                // stays false, so the result is 0.
                if (curH5ShiedData.ifShielded) {
                    getActivity().setResult(1);
                } else {
                    getActivity().setResult(0);
                }
                getActivity().finish();
            }
        });

        mListView = (ListView) rootView.findViewById(R.id.qz_app_shield_listview);
        mListView.setOnItemClickListener(mListItemClickListener);
        initBannerView();
    }

    private void initBannerView() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        FrameLayout header = new FrameLayout(getActivity());
        // The header is added here, before initAppData calls setAdapter; the banner sits inside it
        // and is shown or hidden by setNetworkStateView.
        mListView.addHeaderView(header);
        mCheckNetWorkView = inflater.inflate(R.layout.qz_activity_feed_notice_banner, null);
        mCheckNetWorkView.setVisibility(View.GONE);
        mCheckNetWorkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system settings screen.
                Intent wifiIntent = new Intent("android.settings.SETTINGS");
                startActivity(wifiIntent);
            }
        });
        header.addView(mCheckNetWorkView);
    }

    private void initAppData() {
        mCurService = AppShieldService.getInstance();
        // Listeners are registered before any fetch is scheduled, so no result is missed.
        addInterestedThing();

        mShieldListAdapter = new AppShieldListAdapter(getActivity());
        // The adapter holds the service's own list object, so the in-place edits below show once
        // setData refreshes it.
        mShieldListAdapter.setData(mCurService.getShieldDatas());
        mListView.setAdapter(mShieldListAdapter);

        if (APNUtil.checkNetWork(getActivity())) {
            setNetworkStateView(true);
            if (FROM_COMMON_SETTING == from) {
                // Only common-settings mode fetches on open, 10 ms later through the handler; H5
                // mode fetches when the right tab is chosen.
                handler.sendEmptyMessageDelayed(APPSHIELD_FETCH_DATA, 10);
            }
        } else {
            setNetworkStateView(false);
        }
        // if from h5, add clicked app
        if (FROM_H5 == from) {
            List<AppShieldData> shieldDatas = mCurService.getShieldDatas();
            try {
                if (getArguments() != null) {
                    Bundle bundle = getArguments();
                    curH5ShiedData.appid = bundle.getString("appid");
                    curH5ShiedData.appNameString = bundle.getString("appname");
                    curH5ShiedData.appIconUrlString = bundle.getString("icon");
                    // A missing icon or appname throws before the list is touched; the catch logs
                    // it and the list stays as it was.
                    if (curH5ShiedData.appIconUrlString.contains("50_m.png")) {
                        curH5ShiedData.appIconUrlString = curH5ShiedData.appIconUrlString.replace("50_m.png",
                                "100_m.png");
                    }
                    curH5ShiedData.ifShielded = false;
                    if (curH5ShiedData.appNameString.equals("")) {
                        curH5ShiedData.appNameString = ResUtils.getString(R.string.not_define);
                    }
                    // Replaces the service list's contents with just this app, so the left tab
                    // shows one unshielded entry.
                    shieldDatas.clear();
                    shieldDatas.add(curH5ShiedData);
                    mShieldListAdapter.setData(shieldDatas);
                }
            } catch (Exception e) {
                LogUtility.e(TAG, "initData. exception", e);
            }
        }
    }

    protected void addInterestedThing() {
        mCurService.addListener(this, AppShieldService.EVENT_SHIELD_DATA_CHANGE);
        mCurService.addListener(this, AppShieldService.EVENT_SET_SHIELD_DATA);
    }

    /**
     * Failure payloads carry null in args[0] and the message in args[2].
     */
    private void onLogicEventUI(Object sender, int eventId, Object[] args) {
        if (sender == mCurService) {
            boolean success = true;
            switch (eventId) {
                case AppShieldService.EVENT_SHIELD_DATA_CHANGE:
                    if (args[0] == null) {
                        String msg = (String) args[2];
                        ToastUtil.getInstance().showToast("刷新屏蔽列表失败:" + msg, Toast.LENGTH_SHORT);
                        success = false;
                    } else {
                        mShieldListAdapter.setData((List<AppShieldData>) args[0]);
                    }
                    // Runs on success and on failure, so the tips follow the current count either
                    // way.
                    onFetchShieldDataFinish(success);

                    break;
                case AppShieldService.EVENT_SET_SHIELD_DATA:
                    if (args[0] == null) {
                        String msg = (String) args[2];
                        ToastUtil.getInstance().showToast("设置屏蔽失败:" + msg, Toast.LENGTH_SHORT);
                    } else {
                        try {
                            // An empty list is not passed to the adapter.
                            if (((List<AppShieldData>) args[0]).size() > 0) {
                                mShieldListAdapter.setData((List<AppShieldData>) args[0]);
                            }
                            // Extra handling for the H5 left tab. Example: the user taps the
                            // single unshielded app, and the service flips it to true and sends
                            // the list. That flag is copied into curH5ShiedData, a success toast
                            // shows, and the list is emptied under the not_shield_app notice.
                            if (mLeftTitleButton.isSelected() && from == FROM_H5) {
                                LogUtility.i(TAG, "mLeftTitleButton.isSelected() && from == FROM_H5");
                                if (((List<AppShieldData>) args[0]).size() > 0) {
                                    AppShieldData appShieldData = ((List<AppShieldData>) args[0]).get(0);
                                    curH5ShiedData.ifShielded = appShieldData.ifShielded;
                                    if (curH5ShiedData.ifShielded == true) {
                                        ToastUtil.getInstance().showToast("屏蔽成功", Toast.LENGTH_SHORT);

                                        List<AppShieldData> shieldDatas = mCurService.getShieldDatas();
                                        shieldDatas.clear();
                                        mShieldListAdapter.setData(shieldDatas);
                                        tips.setVisibility(View.GONE);
                                        noneTips.setText(ResUtils.getString(R.string.not_shield_app));
                                        noneTips.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    // With an empty list the tab shows the same notice as a
                                    // successful shield, without the toast.
                                    List<AppShieldData> shieldDatas = mCurService.getShieldDatas();
                                    mShieldListAdapter.setData(shieldDatas);
                                    tips.setVisibility(View.GONE);
                                    noneTips.setText(ResUtils.getString(R.string.not_shield_app));
                                    noneTips.setVisibility(View.VISIBLE);
                                }
                            }
                        } catch (Exception e) {
                            LogUtility.e(TAG, "onLogicEventUI. EVENT_SET_SHIELD_DATA, e:" + e.getMessage());
                        }
                    }
                    break;
            }
        }
    }

    private void onFetchShieldDataFinish(boolean result) {
        // In H5 mode these tips change only while the right tab is selected; the left tab sets its
        // own texts in onTitleClick.
        if (FROM_H5 == from) {
            if (mRightTitleButton.isSelected()) {
                if (mCurService.getCount() > 0) {
                    noneTips.setVisibility(View.GONE);
                    tips.setVisibility(View.VISIBLE);
                    tips.setText(ResUtils.getString(R.string.uncheck_shield));
                } else {
                    tips.setVisibility(View.GONE);
                    noneTips.setText(ResUtils.getString(R.string.not_yet_shield));
                    noneTips.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // Common-settings mode: the uncheck_shield tip when anything is listed, otherwise the
            // not_yet_shield notice.
            if (mCurService.getCount() > 0) {
                tips.setVisibility(View.VISIBLE);
                tips.setText(ResUtils.getString(R.string.uncheck_shield));
            } else {
                noneTips.setText(ResUtils.getString(R.string.not_yet_shield));
                noneTips.setVisibility(View.VISIBLE);
            }
        }
    }

    private void clearDelayMessage() {
        handler.removeMessages(APPSHIELD_FETCH_DATA);
        handler.removeMessages(APPSHIELD_SET_SHIELD);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        // Removes the listeners from the instance captured at init, which is the one they were
        // added to, even if the singleton has since been replaced.
        mCurService.removeListener(this, AppShieldService.EVENT_SHIELD_DATA_CHANGE);
        mCurService.removeListener(this, AppShieldService.EVENT_SET_SHIELD_DATA);
        super.onDestroy();
    }

    private void resetSelected() {
        mLeftTitleButton.setSelected(false);
        mRightTitleButton.setSelected(false);
    }

    @Override
    public void onClick(View v) {
        // Both tabs are deselected first, so the isSelected checks below are always false and
        // every tap re-runs onTitleClick, even on the tab already shown.
        resetSelected();
        if ((v.getId() == R.id.qz_title_left_button) && !v.isSelected()) {
            v.setSelected(true);
            onTitleClick(BUTTON_LEFT);
        }
        if ((v.getId() == R.id.qz_title_right_button) && !v.isSelected()) {
            v.setSelected(true);
            onTitleClick(BUTTON_RIGHT);
        }
    }

    private AdapterView.OnItemClickListener mListItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                // Positions include the banner header, which is not an AppShieldView; tapping it
                // makes this cast throw, and the catch only logs it.
                AppShieldData data = ((AppShieldView) view).getShieldData();
                if (data == null) {
                    return;
                }
                // Asks for the opposite of the shown state; the visible change comes later with
                // the EVENT_SET_SHIELD_DATA reply.
                mCurService.setOneShieldData(data.appid, !data.ifShielded);// 设置反转屏蔽状态
            } catch (Exception e) {
                LogUtility.e(TAG, "OnItemClickListener. , exception", e);
            }
        }
    };

    private void onTitleClick(int which) {
        if (FROM_H5 == from) {
            if (BUTTON_RIGHT == which) {
                // INVISIBLE keeps the tip's space while fetching; onFetchShieldDataFinish sets the
                // final text.
                tips.setVisibility(View.INVISIBLE);
                // Sent with no delay; if a fetch is already pending, the service drops this one.
                handler.sendEmptyMessage(AppShieldSettingActivity.APPSHIELD_FETCH_DATA);
            }
            if (BUTTON_LEFT == which) {
                if (curH5ShiedData.ifShielded == true) {
                    tips.setVisibility(View.GONE);
                    noneTips.setText(ResUtils.getString(R.string.not_shield_app));
                    noneTips.setVisibility(View.VISIBLE);
                } else {
                    tips.setText(ResUtils.getString(R.string.no_more_receive));
                    tips.setVisibility(View.VISIBLE);
                    noneTips.setVisibility(View.GONE);
                }
                try {
                    List<AppShieldData> shieldDatas = mCurService.getShieldDatas();
                    shieldDatas.clear();
                    // Rebuilds the list in place to hold the H5 app only while it is unshielded,
                    // so a shielded app leaves the left tab empty.
                    if (!curH5ShiedData.ifShielded) {
                        shieldDatas.add(curH5ShiedData);
                    }
                    mShieldListAdapter.setData(shieldDatas);
                } catch (Exception e) {
                    LogUtility.e(TAG, "onTitleClick. whichButton:" + which + ", exception", e);
                }
            }
        }
    }

    /**
     * Reads whatever list it was last given on every call instead of copying it.
     */
    private class AppShieldListAdapter extends BaseAdapter {
        private List<AppShieldData> appShieldDatas;
        private Context mContext;

        public AppShieldListAdapter(Context context) {
            mContext = context;
        }

        public void setData(List<AppShieldData> datas) {
            // Calling again with the same list object still refreshes the rows.
            appShieldDatas = datas;
            this.notifyDataSetChanged();
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public int getCount() {
            // Before setData has run, or after a null list, no rows are shown.
            if (appShieldDatas == null) {
                return 0;
            }
            return appShieldDatas.size();
        }

        @Override
        public AppShieldData getItem(int position) {
            if (appShieldDatas == null) {
                return null;
            }
            return appShieldDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, android.view.ViewGroup parent) {
            ViewHolder holder;
            // A new AppShieldView is built only when there is no row to recycle; the holder
            // travels on the view's tag.
            if (convertView == null) {
                holder = new ViewHolder();
                holder.view = new AppShieldView(mContext);
                holder.view.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            AppShieldData item = getItem(position);
            if (item != null) {
                // The row is rebound on every call, so recycled views show the current item.
                AppShieldViewBuilder.setAppShieldData(getActivity(), holder.view, item);
            }
            return holder.view;
        }
    }

    public final class ViewHolder {
        public AppShieldView view;
    }

    private void setNetworkStateView(boolean exist) {
        if (exist) {
            mCheckNetWorkView.setVisibility(View.GONE);
        } else {
            mCheckNetWorkView.setVisibility(View.VISIBLE);
            // The banner is the list's header, so the list stays shown for it.
            mListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onNotify(final Object sender, final int eventId, final Object... data) {
        // Notifications arrive on whatever thread the service uses; the work goes through the
        // handler and then runOnUiThread before any view is touched.
        handler.post(new Runnable(){
            @Override
            public void run() {
                try {
                    if (!isAdded() || isRemoving()) {
                        return;
                    }
                    switch (eventId) {
                        case AppShieldService.EVENT_SHIELD_DATA_CHANGE:
                        // Both ids share one path; falling through into default only reaches its
                        // break.
                        case AppShieldService.EVENT_SET_SHIELD_DATA: {
                            AppShieldSettingActivity.this.getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    onLogicEventUI(sender, eventId, data);
                                }
                            });
                        }
                        default:
                            break;
                    }
                } catch (Exception e) {
                    LogUtility.e(TAG, "onNotify. run exception", e);
                }
            }
        });
    }

}
