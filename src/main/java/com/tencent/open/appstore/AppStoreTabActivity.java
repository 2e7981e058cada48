/*
 * Hosts three page fragments (app list, my apps and feed list) under one tab strip, and keeps one
 * of them shown in R.id.tabcontent while the other two are hidden. A tab choice can come from a
 * title-bar click, onResume, onCallUp or the host's handler messages, and it enters through
 * setTab. setTab drops repeats using mIndex and ignoreIndex, then setCurrentTab updates the strip,
 * the refresh button and the reports before getPage adds or shows the page. Pages report back
 * through listeners that set per-tab refreshing flags and counts, and every badge change is posted
 * to the main looper as a TipCountUpdater. The tab index and the my-apps count survive recreation
 * through the saved-state bundle.
 */
package com.tencent.open.appstore;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.component.plugin.PluginFragment;
import com.tencent.component.utils.event.Event;
import com.tencent.component.utils.event.EventCenter;
import com.tencent.component.utils.event.Observer;
import com.tencent.open.R;
import com.tencent.open.adapter.CommonDataAdapter;
import com.tencent.open.appcommon.AppStoreBaseActivity;
import com.tencent.open.appcommon.Common;
import com.tencent.open.appcommon.ThemeSwitch;
import com.tencent.open.appfeed.AppFeedListActivity;
import com.tencent.open.appfeed.AppShieldSettingActivity;
import com.tencent.open.base.FragmentUtils;
import com.tencent.open.base.LogUtility;
import com.tencent.open.business.base.Constants;
import com.tencent.open.business.base.StaticAnalyz;
import com.tencent.open.business.base.TitleBarCreator;
import com.tencent.open.serversetting.ServerSettingActivity;

import java.io.File;

public class AppStoreTabActivity extends PluginFragment implements Observer {
   final String LOG_TAG = AppStoreTabActivity.class.getName();

  /**
   * 当应用处于active状态时点击tab的消息
   */
  public static final int MSG_WHAT_TABCLICKWHENACTIVITY = 1001;
  /**
   * Like the message above, these are handled by TabMessageHandler: 1002 leads to onTabActive and
   * 1003 to onTabReActiveByExternal.
   */
  public static final int MSG_WHAT_TABACTIVITY = 1002;
  public static final int MSG_WHAT_TABREACTIVITY = 1003;

  View rootView;
  /**
   * Index of the chosen tab, kept in the range 0 to 2 (TAB_INDEX_*). It is read from the arguments
   * or saved state under DEFAULT_TAB and saved again in onSaveInstanceState.
   */
  int mIndex = 0;

  /**
   * One flag per page, set by that page's refresh listener; setCurrentTab uses the flag of the tab
   * being entered to enable or disable the shared refresh button, so a busy page does not lock the
   * button on the other tabs.
   */
  boolean appListRefreshing = false;
  boolean myAppRefreshing = false;
  boolean feedListRefreshing = false;
  /**
   * Last count reported by the my-apps page; it is drawn on the centre badge when the view is
   * built, chooses the NEW or NORMAL report in setCurrentTab, and is saved under UPDATE_COUNT.
   */
  volatile long mMyAppTipsCount = 0;

  /**
   * Bundle key for the tab index, used in the fragment arguments, in the saved state and in
   * onCallUp.
   */
  public static final String DEFAULT_TAB = "default_tab";
  public static final String TAB_APPLIST = "AppList";
  public static final String TAB_MYAPP = "MyApp";
  public static final String TAB_FEEDLIST = "FeedList";

  public static final String UPDATE_COUNT = "update_count";
  /**
   * These indexes also select the badge id in TipCountUpdater.BADGES, so their order must match
   * that array: left, middle, right.
   */
  public static final int TAB_INDEX_APPLIST = 0;
  public static final int TAB_INDEX_MYAPP = 1;
  public static final int TAB_INDEX_FEEDLIST = 2;

  private TextView mTitleLeftBtn;
  private TextView mTitleCenterBtn;
  private TextView mTitleRightBtn;

  private ImageView mTitleLeftLine;
  private ImageView mTitleCenterLine;
  private ImageView mTitleRightLine;

  View mImgRefresh;

  private Dialog mQuitConfirm;

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // 201 is the request code that TitleBarClickListener uses when it opens
    // AppShieldSettingActivity; for that result with code 1, the feed page is reloaded, but only
    // if it was already created.
    if (requestCode == 201 && resultCode == 1) {
      if (appFeedListActivity != null) {
        appFeedListActivity.refreshViewFromTab();
      }
    }

  }

  /**
   * Exposed through getNotifyHandler so the host can post the MSG_WHAT_* codes; it runs them on
   * the main looper.
   */
  private Handler notifyHandler = new TabMessageHandler(this);

  public Handler getNotifyHandler() {
    return notifyHandler;
  }


  @Override
  public void onCreate(Bundle savedInstanceState) {
    LogUtility.i(LOG_TAG, "onCreate version == " + CommonDataAdapter.getInstance().getPluginVersion());
    LogUtility.v("TIMESTAMP", "AppStoreTabActivity onCreate");
    super.onCreate(savedInstanceState);
    FragmentUtils.sTabFragment = this;


    //第一次进来,默认显示第一个tab,主版本进入如果有指定tab,
    //则显示指定的tab页，如果进入的时候，本身处于一个tab页上，
    //则显示原来的tab页
    ignoreIndex = true;
    // The default tab comes from the arguments first; a saved state, read next, overrides it.
    // Example: arguments hold 2 and the saved state holds 1, so mIndex ends as 1.
    if (getArguments() != null) {
      LogUtility.d(LOG_TAG, ">>the arguments is not null>>>");
      mIndex = getArguments().getInt(DEFAULT_TAB, mIndex);
    } else {
      LogUtility.d(LOG_TAG, ">>return from other fragment ,the arguments is null>>>");
    }
    if (savedInstanceState!=null){
      mIndex = savedInstanceState.getInt(DEFAULT_TAB, mIndex);
      mMyAppTipsCount = savedInstanceState.getLong(UPDATE_COUNT, mMyAppTipsCount);
      LogUtility.i(LOG_TAG, "savedInstanceState get mIndex = "+mIndex+" mMyAppTipsCount = "+mMyAppTipsCount);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    LogUtility.i(LOG_TAG, ">>>into AppStoreTabActivity onCreateView>>>");
    int theme = ThemeSwitch.getSwitch();
    String abTestFlag = ThemeSwitch.getTheme();

    // The dark layout is used only when the switch is 0 and the theme string is "dark";
    // TipCountUpdater tests the same condition to pick its badge drawables.
    if (theme == 0 && abTestFlag.equals("dark")) {
      rootView = inflater.inflate(R.layout.com_tencent_open_appstore_tab_new_dark, container, false);
    } else {
      rootView = inflater.inflate(R.layout.com_tencent_open_appstore_tab_new_light, container, false);
    }
    View statusLayout = TitleBarCreator.getTitleBar(getActivity());
    LinearLayout mainLayout = (LinearLayout) rootView.findViewById(R.id.main_layout);
    // Inserting at position 0 puts the title bar above everything else in main_layout; initTopBar
    // runs after this because it looks up the bar's buttons inside rootView.
    mainLayout.addView(statusLayout, 0);
    initTopBar();
    // Registers for unread-count events; onDestroy removes the registration through
    // deleteInterestedThing.
    addInterestedThing();
    return rootView;
  }

  @Override
  public void onResume() {
    super.onResume();
    LogUtility.i(LOG_TAG, ">>>into AppStoreTabActivity onResume>>>");
    CommonDataAdapter.getInstance().setHasNewTip(false);
    // onCreate and onStop both set ignoreIndex, so this call applies the tab even when mIndex is
    // unchanged; for example, after returning from another screen with mIndex 1, the my-apps page
    // is shown and reported again.
    setTab(mIndex);
  }

  public void onCancel(DialogInterface dialog) {
  }

  //顶部bar栏初始化
  private void initTopBar() {
    Button settingButton = (Button) rootView.findViewById(Constants.R_ID_BAR_LEFT_BUTTON);
    settingButton.setVisibility(View.VISIBLE);
    settingButton.setText("设置");
    settingButton.setOnClickListener(mClickListener);

    // The long press that opens server settings is attached only when debug logging is on.
    if (LogUtility.isDebugOpen()) {
      settingButton.setOnLongClickListener(new ServerSettingOpener(this));
    }

    TextView titleTextView = (TextView) rootView.findViewById(Constants.R_ID_BAR_TITLE);
    titleTextView.setText("更多");

    mTitleLeftBtn = (TextView) rootView.findViewById(R.id.title_left_btn);
    mTitleLeftBtn.setOnClickListener(mClickListener);
    mTitleLeftBtn.setSelected(true);//默认左侧按钮被选中

    mTitleCenterBtn = (TextView) rootView.findViewById(R.id.title_center_btn);
    mTitleCenterBtn.setOnClickListener(mClickListener);

    mTitleRightBtn = (TextView) rootView.findViewById(R.id.title_right_btn);
    mTitleRightBtn.setOnClickListener(mClickListener);

    mTitleLeftLine = (ImageView) rootView.findViewById(R.id.title_left_line);
    mTitleCenterLine = (ImageView) rootView.findViewById(R.id.title_center_line);
    mTitleRightLine = (ImageView) rootView.findViewById(R.id.title_right_line);
    mTitleLeftLine.setVisibility(View.VISIBLE);//默认左侧按钮被选中
    View roundBottomImageView = rootView.findViewById(Constants.R_ID_BAR_REFRESH);
    roundBottomImageView.setVisibility(View.VISIBLE);

    mImgRefresh = rootView.findViewById(Constants.R_ID_BAR_REFRESH_IMAGE);
    mImgRefresh.setOnClickListener(mClickListener);

    // Only the my-apps and feed badges are drawn here; the app-list badge stays as the layout left
    // it until that page reports a count.
    updateTipCount(TAB_INDEX_MYAPP, mMyAppTipsCount);
    updateTipCount(TAB_INDEX_FEEDLIST, CommonDataAdapter.getInstance().getAppFeedCount());
  }

  private View.OnClickListener mClickListener = new TitleBarClickListener(this);

  AppStoreIndexActivity applistActivity;
  private AppStoreSubActivity myAppActivity;
  private AppFeedListActivity appFeedListActivity;

  private Bundle getArgument(String arg) {
    Bundle args = new Bundle();
    if (arg.equals(TAB_APPLIST)) {
      args.putBoolean("indextab", true);
    }

    if (arg.equals(TAB_MYAPP)) {
      String filePath = Common.getSystemFolderPath() + File.separator + "myapp.htm";
      String appUrl;
      if (new File(filePath).exists()) {
        appUrl = "file:///" + Common.getSystemFolderPath() + File.separator + "myapp.htm"; //我的应用本地文件
      } else {
        appUrl = Common.getOnlinePagesUrl() + File.separator + "myapp.htm"; //我的应用线上文件
      }
      args.putBoolean("indextab", true);
      args.putString("APP_URL", appUrl);
      String tabAppUrlParams = "&index=0&channelId=1000";
      args.putString("APP_PARAMS", tabAppUrlParams);
    }

    if (arg.equals(TAB_FEEDLIST)) {
      args.putBoolean("indextab", true);
      args.putString("channelId", "10000");
    }
    LogUtility.d(LOG_TAG, "argument=" + args);
    return args;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    outState.putInt(DEFAULT_TAB, mIndex);
    outState.putLong(UPDATE_COUNT, mMyAppTipsCount);
    LogUtility.i(LOG_TAG, "savedInstanceState save mIndex = "+mIndex+" count = "+mMyAppTipsCount);
    super.onSaveInstanceState(outState);
  }

  /**
   * Each page fragment is looked up by class name first and created only if missing, so only one
   * instance of each can be attached. After the chosen page is added or shown, the other two are
   * passed to FragmentUtils.hide, and a field may still be null there if that page was never opened.
   */
  private void getPage(String index) {
    // Fragment transactions need an attached fragment, so nothing is done while detached or being
    // removed.
    if (!isAdded() || isRemoving()) {
      return;
    }
    LogUtility.i(LOG_TAG, "getPage=" + index);
    //应用宝
    if (index.equals(TAB_APPLIST)) {
      applistActivity = (AppStoreIndexActivity) FragmentUtils.getFragment(getActivity(),
          AppStoreIndexActivity.class.getName());
      if (applistActivity == null) {
        applistActivity = AppStoreIndexActivity.getInstance(getArgument(index));
        LogUtility.d(LOG_TAG, ">>create AppStoreIndexActivity");

        //添加监听
        if (applistActivity != null) {
          // Listeners are attached only when a new page instance is built here; a page found
          // through getFragment keeps whatever listeners it already has.
          applistActivity.setOnUpdateCountListener(new OnUpdateCountListener() {

            @Override
            public void onChanged(long count) {
              LogUtility.i(LOG_TAG, "AppStoreIndexActivity OnUpdateCountListener onChanged count is " + count);
              // The app-list count goes straight to the left badge and is not stored, unlike the
              // my-apps count.
              updateTipCount(TAB_INDEX_APPLIST, count);
            }
          });

          // A value of true marks the app list as refreshing and disables the refresh button;
          // false enables it again.
          applistActivity.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void isRefreshing(boolean isFinish) {
              appListRefreshing = isFinish;
              LogUtility.i(LOG_TAG, "appListRefreshing=" + isFinish);
              if (isFinish) {
                mImgRefresh.setEnabled(false);
              } else {
                mImgRefresh.setEnabled(true);
              }
            }
          });
        }

        FragmentUtils.add(getActivity(), R.id.tabcontent, applistActivity);
        LogUtility.d(LOG_TAG, ">>add applistActivity>>>");
      } else {
        FragmentUtils.show(getActivity(), applistActivity);
        LogUtility.d(LOG_TAG, ">>show applistActivity>>>");
      }
      FragmentUtils.hide(getActivity(), new Fragment[]{myAppActivity, appFeedListActivity});
    } else if (index.equals(TAB_MYAPP)) { //我的应用
      myAppActivity = (AppStoreSubActivity) FragmentUtils.getFragment(getActivity(),
          AppStoreSubActivity.class.getName());
      if (myAppActivity == null) {
        myAppActivity = AppStoreSubActivity.getInstance(getActivity(), getArgument(index));

        //添加监听
        if (myAppActivity != null) {
          myAppActivity.setOnUpdateCountListener(new OnUpdateCountListener() {

            @Override
            public void onChanged(long count) {
              LogUtility.i(LOG_TAG, "AppStoreSubActivity OnUpdateCountListener onChanged count is " + count);
              // Stored before drawing so that saved state and the report in setCurrentTab see the
              // latest count.
              mMyAppTipsCount = count;
              updateTipCount(TAB_INDEX_MYAPP, count);
            }
          });
          myAppActivity.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void isRefreshing(boolean isFinish) {
              myAppRefreshing = isFinish;
              if (isFinish) {
                mImgRefresh.setEnabled(false);
              } else {
                mImgRefresh.setEnabled(true);
              }
              LogUtility.i(LOG_TAG, "myAppRefreshing=" + isFinish);
            }
          });
        }

        FragmentUtils.add(getActivity(), R.id.tabcontent, myAppActivity);
        LogUtility.d(LOG_TAG, ">>add myAppActivity>>>");
      } else {
        FragmentUtils.show(getActivity(), myAppActivity);
        LogUtility.d(LOG_TAG, ">>show myAppActivity>>>");
      }
      FragmentUtils.hide(getActivity(), new Fragment[]{applistActivity, appFeedListActivity});
    } else if (index.equals(TAB_FEEDLIST)) { //辅助应用
      appFeedListActivity = (AppFeedListActivity) FragmentUtils.getFragment(getActivity(),
          AppFeedListActivity.class.getName());
      if (appFeedListActivity == null) {
        appFeedListActivity = AppFeedListActivity.getInstance(getActivity(), getArgument(index));
        LogUtility.d(LOG_TAG, ">>create appFeedListActivity");
        if (appFeedListActivity != null) {
          // The feed page uses the named listener classes at the end of this class, but they
          // follow the same contract as the anonymous ones above.
          appFeedListActivity.setOnLoadListener(new FeedLoadListener(this));
          appFeedListActivity.setOnRefreshListener(new FeedRefreshListener(this));
        }

        FragmentUtils.add(getActivity(), R.id.tabcontent, appFeedListActivity);
        LogUtility.d(LOG_TAG, ">>add appFeedListActivity");
      } else {
        FragmentUtils.show(getActivity(), appFeedListActivity);
        LogUtility.d(LOG_TAG, ">>show appFeedListActivity");
      }
      FragmentUtils.hide(getActivity(), new Fragment[]{myAppActivity, applistActivity});
    }
  }

  /**
   * mIndex is updated before any other work, so a later setTab with the same index is ignored
   * unless ignoreIndex is set. Each case reports the entry, marks one title button and underline,
   * sets the refresh button from that tab's flag, and ends with getPage.
   */
  private void setCurrentTab(final int index) {
    LogUtility.i(LOG_TAG, "setCurrentTab=" + index);
    mIndex = index;
    switch (index) {
      case TAB_INDEX_APPLIST: {
        StaticAnalyz.reportForVia("200","ANDROIDQZ.STORE.ALLAPP.STORE.NORMAL","100");
        mTitleLeftBtn.setSelected(true);
        mTitleCenterBtn.setSelected(false);
        mTitleRightBtn.setSelected(false);

        mTitleLeftLine.setVisibility(View.VISIBLE);
        mTitleCenterLine.setVisibility(View.INVISIBLE);
        mTitleRightLine.setVisibility(View.INVISIBLE);

        if (appListRefreshing) {
          mImgRefresh.setEnabled(false);
        } else {
          mImgRefresh.setEnabled(true);
        }

        getPage(TAB_APPLIST);
        break;
      }
      case TAB_INDEX_MYAPP: {
        if (mMyAppTipsCount > 0) {
          StaticAnalyz.reportForVia("200","ANDROIDQZ.STORE.MYAPP.STORE.NEW","100");
        } else {
          StaticAnalyz.reportForVia("200","ANDROIDQZ.STORE.MYAPP.STORE.NORMAL","100");
        }
        mTitleLeftBtn.setSelected(false);
        mTitleCenterBtn.setSelected(true);
        mTitleRightBtn.setSelected(false);

        mTitleLeftLine.setVisibility(View.INVISIBLE);
        mTitleCenterLine.setVisibility(View.VISIBLE);
        mTitleRightLine.setVisibility(View.INVISIBLE);

        if (myAppRefreshing) {
          mImgRefresh.setEnabled(false);
        } else {
          mImgRefresh.setEnabled(true);
        }

        getPage(TAB_MYAPP);
        break;
      }
      case TAB_INDEX_FEEDLIST: {
        if (CommonDataAdapter.getInstance().getAppFeedCount() > 0) {
          StaticAnalyz.reportForVia("200","ANDROIDQZ.STORE.ASSISTANT.STORE.NEW","100");
        } else {
          StaticAnalyz.reportForVia("200","ANDROIDQZ.STORE.ASSISTANT.STORE.NORMAL","100");
        }
        mTitleLeftBtn.setSelected(false);
        mTitleCenterBtn.setSelected(false);
        mTitleRightBtn.setSelected(true);

        mTitleLeftLine.setVisibility(View.INVISIBLE);
        mTitleCenterLine.setVisibility(View.INVISIBLE);
        mTitleRightLine.setVisibility(View.VISIBLE);

        if (feedListRefreshing) {
          mImgRefresh.setEnabled(false);
        } else {
          mImgRefresh.setEnabled(true);
        }

        // This runs before getPage, so it acts only on a feed page kept from an earlier visit.
        // reloadFeedList, set by FeedLoadListener after a failed load, is cleared only when that
        // reload happens.
        if ((CommonDataAdapter.getInstance().getAppFeedCount() > 0 || reloadFeedList)
            && appFeedListActivity != null) {
          //在别的tab切换过来的时候触发该动作。
          appFeedListActivity.refreshViewFromTab();
          reloadFeedList = false;
        }

        getPage(TAB_FEEDLIST);
        break;
      }
    }
  }


  boolean reloadFeedList = false;

  private boolean ignoreIndex = true;

  /**
   * Shared entry for all tab changes. Example: mIndex 0 and a click on the left tab does nothing;
   * a click on the right tab, or any index while ignoreIndex is true, calls setCurrentTab and
   * clears ignoreIndex.
   */
  final void setTab(final int index) {
    LogUtility.d(LOG_TAG, "index=" + index + " mIndex=" + mIndex);
    if (mIndex != index || ignoreIndex) {
      ignoreIndex = false;
      setCurrentTab(index);
    }
  }

  @Override
  public void onViewStateRestored(Bundle savedInstanceState) {
    super.onViewStateRestored(savedInstanceState);
    LogUtility.d(LOG_TAG, ">>tab view state restored>>");
    if (!isAdded() || isRemoving()) {
      return;
    }
    // After restore, the fragment manager may bring back all three pages as visible. Only the
    // pages for the inactive tabs are looked up and handed to FragmentUtils.hide, and the fields are refilled so
    // that getPage later reuses those instances.
    if (mIndex == TAB_INDEX_APPLIST) {
      myAppActivity = (AppStoreSubActivity) FragmentUtils.getFragment(getActivity(),
          AppStoreSubActivity.class.getName());

      appFeedListActivity = (AppFeedListActivity) FragmentUtils.getFragment(getActivity(),
          AppFeedListActivity.class.getName());
      FragmentUtils.hide(getActivity(), new Fragment[]{myAppActivity, appFeedListActivity});
    }
    if (mIndex == TAB_INDEX_MYAPP) {
      applistActivity = (AppStoreIndexActivity) FragmentUtils.getFragment(getActivity(),
          AppStoreIndexActivity.class.getName());

      appFeedListActivity = (AppFeedListActivity) FragmentUtils.getFragment(getActivity(),
          AppFeedListActivity.class.getName());
      FragmentUtils.hide(getActivity(), new Fragment[]{applistActivity, appFeedListActivity});

    }
    if (mIndex == TAB_INDEX_FEEDLIST) {
      myAppActivity = (AppStoreSubActivity) FragmentUtils.getFragment(getActivity(),
          AppStoreSubActivity.class.getName());

      applistActivity = (AppStoreIndexActivity) FragmentUtils.getFragment(getActivity(),
          AppStoreIndexActivity.class.getName());
      FragmentUtils.hide(getActivity(), new Fragment[]{myAppActivity, applistActivity});
    }
  }

  public void onTabActive() {
    LogUtility.i(LOG_TAG, "onTabActive");
    if (CommonDataAdapter.getInstance().getAppFeedCount() > 0) {
      StaticAnalyz.reportForVia("100","ANDROIDQZ.STORE.ASSISTANT.STORE.NEW","100");
    } else {
      StaticAnalyz.reportForVia("100","ANDROIDQZ.STORE.ASSISTANT.STORE.NORMAL","100");
    }
  }

  public void onTabReActiveByExternal() {
    refreshView();
  }

  public void tabClickedWhenActive() {
    refreshView();
  }

  /**
   * Finds the page for mIndex by class name, not by field, so it also reaches a page the fragment
   * manager restored. It refreshes that page only while the page is attached and not being
   * removed.
   */
  final void refreshView() {
    LogUtility.d(LOG_TAG, ">>>AppStoreTabActivity refresh view>>>");
    if (!isAdded() || isRemoving()) {
      return;
    }
    AppStoreBaseActivity currentActivity = null;
    if (mIndex == TAB_INDEX_APPLIST) { //应用宝
      currentActivity = (AppStoreBaseActivity)
          FragmentUtils.getFragment(getActivity(), AppStoreIndexActivity.class.getName());
    }
    if (mIndex == TAB_INDEX_FEEDLIST) { //辅助应用的feed列表页
      currentActivity = (AppStoreBaseActivity)
          FragmentUtils.getFragment(getActivity(), AppFeedListActivity.class.getName());
    }
    if (mIndex == TAB_INDEX_MYAPP) { //我的应用
      currentActivity = (AppStoreBaseActivity)
          FragmentUtils.getFragment(getActivity(), AppStoreSubActivity.class.getName());
    }
    if (currentActivity != null && !currentActivity.isRemoving() && !currentActivity.isDetached()) {
      currentActivity.refreshViewFromTab();
    }
  }

  /**
   * The local mIndex shadows the field. The tab changes only when the bundle holds a different
   * index, and when the key is missing the current index is used, so nothing happens.
   */
  public void onCallUp(Bundle bundle) {
    if (bundle != null) {
      int mIndex = bundle.getInt(AppStoreTabActivity.DEFAULT_TAB, this.mIndex);
      if (mIndex != this.mIndex) {
        setTab(mIndex);
      }
    }
  }

  /**
   * Safe to call from any thread because the drawing is posted to the main looper. index must be 0
   * to 2, because it indexes TipCountUpdater.BADGES.
   */
  final void updateTipCount(final int index, final long count) {
    mHandler.post(new TipCountUpdater(this, index, count));
  }

  /**
   * Bound to the main looper at construction, so every badge update runs on the UI thread in the
   * order it was posted.
   */
  private Handler mHandler = new Handler(Looper.getMainLooper());

  @Override
  public void onDestroy() {
    LogUtility.i(LOG_TAG, "onDestroy" + this.getClass().getName());
    // This clears the reference that onCreate set in FragmentUtils.sTabFragment, so the shared static does not keep a
    // destroyed fragment alive.
    FragmentUtils.sTabFragment = null;
    deleteInterestedThing();
    super.onDestroy();
  }

  protected void deleteInterestedThing() {
    EventCenter.instance.removeObserver(this);
  }

  @Override
  public boolean onBackPressed() {
    if (!isAdded() || isRemoving()) {
      return false;
    }
    boolean canBack = false;
    // Back is passed on to the parent activity when one exists, and true tells the caller it was
    // handled; without a parent, false leaves the press to the caller.
    Activity parentActivity = getActivity() == null ? null : getActivity().getParent();
    if (parentActivity != null) {
      parentActivity.onBackPressed();
      canBack = true;
    }
    return canBack;
  }

  @Override
  public void onStop() {
    super.onPause();
    // Forces the next setTab, from onResume, to reapply the current tab even though mIndex is
    // unchanged.
    ignoreIndex = true;
  }

  protected void addInterestedThing() {
    // Asks for main-thread delivery of events from the "unreadCount" source with what 1, which is
    // the pair onEventMainThread checks.
    EventCenter.instance.addUIObserver(this, "unreadCount", new int[]{1});
  }

  public void onEventBackgroundThread(Event event) {
  }

  public void onEventAsync(Event event) {
  }

  public void onEventMainThread(Event event) {
    // Only the unread-count event refreshes the feed-list badge, and it reads the current count
    // from CommonDataAdapter and not from the event.
    if (event.source.getName().equals("unreadCount") && event.what == 1) {
      LogUtility.d(LOG_TAG, ">>params=" + event.what + " " + String.valueOf(event.source));
      updateTipCount(TAB_INDEX_FEEDLIST, CommonDataAdapter.getInstance().getAppFeedCount());
    }
  }

  public void onEventPostThread(Event event) {
  }

  /** The host's tab messages, which ControlPluginDao hands on. */
  static class TabMessageHandler extends Handler {
    private final AppStoreTabActivity tab;

    TabMessageHandler(AppStoreTabActivity tab) {
      // Binding to the main looper runs the tab callbacks on the UI thread, whatever thread posts
      // the message; unknown codes are ignored.
      super(Looper.getMainLooper());
      this.tab = tab;
    }

    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case MSG_WHAT_TABCLICKWHENACTIVITY:
          tab.tabClickedWhenActive();
          break;
        case MSG_WHAT_TABACTIVITY:
          tab.onTabActive();
          break;
        case MSG_WHAT_TABREACTIVITY:
          tab.onTabReActiveByExternal();
          break;
        default:
          break;
      }
    }
  }

  /** Draws the count badge of one tab: hidden at 0, the count below 10, else "10+". */
  static class TipCountUpdater implements Runnable {
    /**
     * Badge ids in tab order, indexed by TAB_INDEX_APPLIST, TAB_INDEX_MYAPP and
     * TAB_INDEX_FEEDLIST.
     */
    private static final int[] BADGES = {R.id.bar_center_left_notify, R.id.bar_center_middle_notify,
        R.id.bar_center_right_notify};
    private final AppStoreTabActivity tab;
    private final int index;
    private final long count;

    TipCountUpdater(AppStoreTabActivity tab, int index, long count) {
      this.tab = tab;
      this.index = index;
      this.count = count;
    }

    public void run() {
      // An update posted before onCreateView has built the layout is dropped; the badges are drawn
      // again from initTopBar once the view exists.
      if (tab.rootView == null) {
        return;
      }
      TextView badge = (TextView) tab.rootView.findViewById(BADGES[index]);
      // Zero or a negative count hides the badge and changes nothing else.
      if (count <= 0) {
        badge.setVisibility(View.GONE);
        return;
      }
      boolean dark = ThemeSwitch.getSwitch() == 0
          && ThemeSwitch.getTheme().equals("dark");
      // Example: count 7 shows "7" on the indicator1 background, and count 12 shows "10+" on the
      // wider indicator3 background.
      if (count < 10) {
        badge.setText(String.valueOf(count));
        badge.setBackgroundResource(dark ? R.drawable.qz_bg_titlebar_appcenter_indicator1_dark
            : R.drawable.qz_bg_titlebar_appcenter_indicator1_light);
      } else {
        badge.setText("10+");
        badge.setBackgroundResource(dark ? R.drawable.qz_bg_titlebar_appcenter_indicator3_dark
            : R.drawable.qz_bg_titlebar_appcenter_indicator3_light);
      }
      badge.setVisibility(View.VISIBLE);
    }
  }

  /** Debugging: a long press on the settings button opens the server environments. */
  static class ServerSettingOpener implements View.OnLongClickListener {
    private final AppStoreTabActivity tab;

    ServerSettingOpener(AppStoreTabActivity tab) {
      this.tab = tab;
    }

    public boolean onLongClick(View v) {
      tab.startActivity(ServerSettingActivity.class, new Intent());
      // Returning true consumes the long press, so no click on the settings button follows it.
      return true;
    }
  }

  /** The feed page loaded: its badge is drawn again, and a page that failed is reloaded when its tab is next chosen. */
  static class FeedLoadListener implements AppFeedListActivity.OnLoadListener {
    private final AppStoreTabActivity tab;

    FeedLoadListener(AppStoreTabActivity tab) {
      this.tab = tab;
    }

    public void onLoad(boolean success) {
      // A failed load sets the flag and a later success clears it; setCurrentTab reads it to
      // decide whether to reload the page on entry.
      tab.reloadFeedList = !success;
      tab.updateTipCount(TAB_INDEX_FEEDLIST, CommonDataAdapter.getInstance().getAppFeedCount());
    }
  }

  /** The feed page refreshing: the refresh button waits for it. */
  static class FeedRefreshListener implements OnRefreshListener {
    private final AppStoreTabActivity tab;

    FeedRefreshListener(AppStoreTabActivity tab) {
      this.tab = tab;
    }

    public void isRefreshing(boolean isFinish) {
      tab.feedListRefreshing = isFinish;
      // Same rule as the other pages: true means refreshing, so the button is disabled, and false
      // enables it.
      tab.mImgRefresh.setEnabled(!isFinish);
    }
  }

  /** The tabs, the refresh button and the settings button, which opens the blocked app feeds. */
  static class TitleBarClickListener implements View.OnClickListener {
    private final AppStoreTabActivity tab;

    TitleBarClickListener(AppStoreTabActivity tab) {
      this.tab = tab;
    }

    /**
     * One instance serves all the title-bar views, told apart by view id; a click on any other id
     * does nothing.
     */
    public void onClick(View v) {
      int id = v.getId();
      if (id == R.id.title_left_btn) {
        tab.setTab(TAB_INDEX_APPLIST);
      } else if (id == R.id.title_center_btn) {
        tab.setTab(TAB_INDEX_MYAPP);
      } else if (id == R.id.title_right_btn) {
        tab.setTab(TAB_INDEX_FEEDLIST);
      } else if (id == Constants.R_ID_BAR_REFRESH_IMAGE) {
        tab.refreshView();
      } else if (id == Constants.R_ID_BAR_LEFT_BUTTON) {
        // The request code 201 is matched in onActivityResult, which reloads the feed page when
        // this screen returns.
        tab.startActivityForResult(AppShieldSettingActivity.class,
            new Intent().putExtra("from", AppShieldSettingActivity.FROM_COMMON_SETTING), 201);
      }
    }
  }
}
