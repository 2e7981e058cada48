/*
 * Shows an app-store page with two tabs, a hot list and a new list, each a pull-to-refresh list
 * headed by a rolling gallery of ad banners. initParams maps the "type" argument to the game or
 * non-game channels. initUI then builds both lists and the title bar, and the title bar's tab
 * clicks run onTitleClick. The first visit to a tab starts a thread that asks AppListDataManager
 * for the cached first page and then for the server's page; later visits refresh only once the
 * saved refresh time has lapsed. Page results, ad image loads and download state changes all come
 * back as messages to AppListHandler on the main looper, which fills the adapters, keeps each
 * tab's page number and next-page flag, and shows the galleries.
 */
package com.tencent.open.appstorenative;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.component.widget.AsyncImageView;
import com.tencent.component.plugin.PluginFragment;
import com.tencent.component.widget.PullToRefreshBase;
import com.tencent.open.R;
import com.tencent.open.adapter.CommonDataAdapter;
import com.tencent.open.appcommon.AppStoreBaseActivity;
import com.tencent.open.appcommon.ThemeSwitch;
import com.tencent.open.appcommon.js.BaseJsCallBack;
import com.tencent.open.appstore.PopMenu;
import com.tencent.open.appstorenative.manager.AppListDataManager;
import com.tencent.open.appstorenative.datamodel.AdvInfo;
import com.tencent.open.appstorenative.datamodel.AppInfo;
import com.tencent.open.appstorenative.datamodel.AppListPageData;
import com.tencent.open.appstorenative.datamodel.HotAppListAdapter;
import com.tencent.open.appstorenative.datamodel.NewAppListAdapter;
import com.tencent.open.base.FragmentUtils;
import com.tencent.open.base.LogUtility;
import com.tencent.open.base.ScreenUtils;
import com.tencent.open.base.http.HttpBaseUtil;
import com.tencent.open.business.base.Constants;
import com.tencent.open.business.base.MobileInfoUtil;
import com.tencent.open.business.base.StaticAnalyz;
import com.tencent.open.business.base.TitleBarCreator;
import com.tencent.open.download.api.DownloadListener;
import com.tencent.open.download.api.DownloadManager;
import com.tencent.open.download.common.DownloadInfo;
import com.tencent.open.serversetting.ServerSetting;
import com.tencent.open.widget.NoFlingGalley;
import com.tencent.open.widget.OnLoadMoreListener;
import com.tencent.open.widget.PageIndicator;
import com.tencent.open.widget.QZonePullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 游戏
 * 
 *
 */
public class AppStoreListActivity extends PluginFragment implements View.OnClickListener {
    /**
     * Ad channel id, chosen in initParams together with the hot and new channel ids.
     */
    String mAdvChannelId;

    /**
     * Delay in milliseconds between two steps of the ad galleries. onResume posts the first roll
     * message, and each MSG_ROLL_ADV_IMG posts the next one until onPause removes it.
     */
    private static final int SCROLL_TIME_INTERVAL = 5000;

    // 页面标识
    final static String TAG = AppStoreListActivity.class.getName();

    // 拓展业务参数
    public static final String CHANNELID_HOT_GAME = "2101"; // 热门游戏频道id
    public static final String CHANNELID_NEW_GAME = "2102"; // 新游频道id
    public static final String CHANNELID_ADV_GAME = "2103"; // 热门游戏广告频道id
    public static final String CHANNELID_HOT_NOGAME = "2201"; // 热门应用频道id
    public static final String CHANNELID_NEW_NOGAME = "2202"; // 新应用频道id
    public static final String CHANNELID_ADV_NOGAME = "2203"; // 应用广告频道id
    public static final int MAX_REPORT_COUNT = 50; // 最大值上报

    /**
     * Message codes that AppListHandler switches on. For FINISH and LOAD_MORE_COMPLETE the handler
     * expects an AppListPageData in obj; for FAILED it expects the page type string in obj and
     * arg1 == 1 for a failed refresh.
     */
    public static final int MSG_GET_APPLIST_FINISH = 1002; // 获取应用列表成功
    public static final int MSG_GET_APPLIST_FAILED = 1004; // 获取应用列表失败
    public static final int MSG_LOAD_MORE_COMPLETE = 1006; // 加载更多完成
    public static final int MSG_UPDATE_APP_STATE = 1007; // 更新应用状态
    /**
     * arg1 carries the tab (0 hot, otherwise new) and obj carries the image URL, as
     * AdvImageLoadListener builds the message.
     */
    public static final int MSG_UPDATE_ADV_IMAGE = 1008; // 更新广告图片
    public static final int MSG_LOAD_ADV_IMAGE_FAILED = 1009; // 加载广告图片失败
    /**
     * Same value as the literal 1001 that onResume and onPause use to start and stop the rolling.
     */
    private static final int MSG_ROLL_ADV_IMG = 1001;

    /**
     * Header rows of the two lists. Each holds a gallery with a page indicator laid over its
     * bottom edge.
     */
    private LinearLayout mHotHeadView;
    private LinearLayout mNewHeadView;

    /**
     * Badge on the "more" button that shows the new-app count; filled by updateTipCount.
     */
    private TextView mMoreButtonTips;

    // 用于传入page type
    String mType;
    /**
     * Tab tags sent as the "type" request parameter and used as keys for the saved refresh times.
     * pageTypeOf compares incoming page types against mNewType to route them.
     */
    String mNewType;
    String mHotType;
    /**
     * Report strings: passed to the list adapters, sent with StaticAnalyz reports, and added to
     * detail-page URLs by ListItemClickListener.
     */
    String mHotVia;
    String mNewVia;

    String mHotChannelId;
    String mNewChannelId;

    /**
     * Built with no items. AppListHandler adds a view only once its ad image has loaded, and the
     * gallery stays GONE until then.
     */
    NoFlingGalley mHotGallery; // 热门广告画廊控件
    NoFlingGalley mNewGallery; // 新游广告画廊控件

    QZonePullToRefreshListView mHotListView;
    QZonePullToRefreshListView mNewListView;

    PageIndicator mHotIndicator;
    PageIndicator mNewIndicator;

    /**
     * One image adapter per gallery. Their images lists are changed only inside AppListHandler.
     */
    AdvImageAdapter mHotImageAdapter;
    AdvImageAdapter mNewImageAdapter;

    /**
     * Row data for each list. AppListHandler clears and appends to getAppList(), and
     * updateAppState changes state and progress in place.
     */
    HotAppListAdapter mHotAppListAdapter;
    NewAppListAdapter mNewAppListAdapter;
    PopMenu popMenu;

    List<String> mFailList; // 下载图标请求失败的列表
    /**
     * Last page the handler got for each tab. Load-more asks for this plus one, so the number only
     * moves forward when a result arrives.
     */
    int mHotPageNo = 1; // 页码, 对于必须从1开始的接口要从1开始
    int mNewPageNo = 1; // 页码, 对于必须从1开始的接口要从1开始
    /**
     * Taken from the last page result. While false, ListLoadMoreListener sends no request for that
     * tab.
     */
    boolean mHotHasNext = true; // 是否可以下一页
    boolean mNewHasNext = true; // 是否可以下一页

    /**
     * Cleared in onTitleClick on the first visit to the tab, so the load thread runs once per
     * fragment instance and later visits rely on the refresh-time check.
     */
    private boolean isFirstEnterHot = true; // 是否是第一次进入热门游戏，如果为第一次，则需下发获取数据的请求
    private boolean isFirstEnterNew = true; // 是否是第一次进入新游，如果为第一次，则需下发获取数据的请求

    /**
     * Screen-width limits for choosing the ad image size. A width of 640 or less uses the small
     * URL, 641 to 1024 the medium URL, and anything wider the large URL; a 720-pixel-wide screen,
     * for example, gets the medium image.
     */
    private static final int WIDTH_SMALL = 640; // 低像素
    private static final int WIDTH_MEDIUM = 1024; // 中像素
    private RelativeLayout rootView;
    View titleBar;
    private Button mPersoninfoBack;
    private Button mLeftTitleButton;
    private Button mCenterTitleButton;
    private Button mRightTitleButton;
    private Button mMoreButton;

    /** 广告图片控件hash表 **/
    private HashMap<String, AsyncImageView> tempImageMap;
    /** 广告图片的广告条幅信息 **/
    HashMap<String, AdvInfo> mUrlAdvinfoMap;

    /**
     * Selected tab: 0 hot, 1 new, 2 the middle title. updateAppState, availableForTime and
     * onResume read it to decide which list they act on.
     */
    int mCurrentIndex = 0;

    /**
     * Tab titles from the "titleName" argument. With exactly two titles they label the left and
     * right buttons; more than two also changes which button index 1 and the right button map to.
     */
    private ArrayList<String> mTitleNames;

    /**
     * The listeners are static nested classes holding a reference to this fragment. One instance
     * of each serves both lists or both galleries, and each tells them apart by comparing the view
     * it gets with the hot one.
     */
    private PullToRefreshBase.OnRefreshListener<ListView> mRefreshListener = new ListRefreshListener(this);

    private OnLoadMoreListener mLoadMoreListener = new ListLoadMoreListener(this);

    private AdapterView.OnItemSelectedListener mOnGalleyItemSelectedListener = new GalleryItemSelectedListener(this);

    private AdapterView.OnItemClickListener mOnListItemClickListener = new ListItemClickListener(this);

    /**
     * Built when the fragment is constructed and bound to the main looper. Results posted from the
     * load threads or from image and download callbacks therefore run on the UI thread.
     */
    @SuppressLint("HandlerLeak")
    Handler mMyHandler = new AppListHandler(this);

    /**
     * Registered in initParams and removed in onDestroy. Between those two calls each download
     * event reaches updateAppState.
     */
    private DownloadListener mAppDownloadListener = new AppStateDownloadListener(this);

    /**
     * Returns the fragment to show for args. When args hold "newIntent", or the fragment on top of
     * the container is this type with a true "reUsed" argument, that top fragment is reused
     * through FragmentUtils; otherwise a new instance is made. The args are then merged into the
     * chosen fragment's arguments. For example, with "newIntent" set and a different fragment on
     * top, the cast yields null and the null check below creates a fresh instance.
     */
    public static AppStoreListActivity getInstance(FragmentActivity activity, Bundle args){
        Fragment tempFragment = FragmentUtils.getTopFragment(activity, CommonDataAdapter.getInstance().getFragmentContainerId());
        if(tempFragment != null){
            LogUtility.info("TopFragment", "Current top fragment is " + tempFragment.getClass().getName());
        }
        AppStoreListActivity appStoreListActivity = null;
        if(tempFragment instanceof AppStoreListActivity){
            appStoreListActivity = (AppStoreListActivity)tempFragment;
        }
        if(appStoreListActivity == null){
            LogUtility.info(TAG, ">>appStoreListActivity is null>>");
        }else{
            LogUtility.info(TAG, ">>appStoreListActivity is not null>>");
        }
        // The instanceof check above leaves appStoreListActivity null whenever the top fragment is
        // of another type, so the "reUsed" test only reads the arguments of an instance of this
        // class.
        if((args != null && args.containsKey("newIntent")) || ((appStoreListActivity != null && appStoreListActivity.getArguments() != null && appStoreListActivity.getArguments().getBoolean("reUsed")))){
            LogUtility.debug(TAG, ">>>new Intent or reUsed>>>");
            FragmentUtils.reuseFragment(activity, appStoreListActivity);
        }else{
            LogUtility.debug(TAG, ">>>!!! not new Intent or reUsed>>>");
            appStoreListActivity = new AppStoreListActivity();
        }
        // Reached when reuse was asked for but the top fragment was not an instance of this class.
        if(appStoreListActivity == null){
            appStoreListActivity = new AppStoreListActivity();
        }
        // A reused fragment keeps its old arguments, and putAll overwrites only the keys that args
        // also carry.
        if(appStoreListActivity.getArguments() == null){
            appStoreListActivity.setArguments(args);
        }else{
            appStoreListActivity.getArguments().putAll(args);
        }
        return appStoreListActivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The dark layout is used only when the switch reads 0 and the theme name is "dark". Every
        // other combination falls back to the light layout, and initUI and updateTipCount repeat
        // the same test.
        int appstore_theme = ThemeSwitch.getSwitch();
        String appstore_theme_name = ThemeSwitch.getTheme();
        if(appstore_theme == 0 && appstore_theme_name.equals("dark")){
            rootView = (RelativeLayout)inflater.inflate(R.layout.com_tencent_open_appstore_app_list_dark, container, false);
        }else{
            rootView = (RelativeLayout)inflater.inflate(R.layout.com_tencent_open_appstore_app_list_light, container, false);
        }

        // When initParams fails, the bare layout is returned without lists or title bar.
        // AppListHandler then drops every message, because mHotListView stays null.
        if (!initParams()) {
            // 如果参数有问题，则直接返回。
            LogUtility.error(TAG, "initParams error. params=" + getArguments().toString());
            return rootView;
        } else {
            // 界面UI
            initUI(rootView);
            return rootView;
        }
    }

    /**
     * 参数合法性检查，如果参数有问题则返回false。
     * 
     * @return
     */
    private boolean initParams() {
        // Stays false only when something inside the try throws. Null arguments still give true,
        // but then the tab types and channel ids stay null.
        boolean result = false;

        Bundle args = getArguments();
        try {
            if (args != null) {
                LogUtility.info(TAG, "param = " + args.toString());
                mTitleNames = args.getStringArrayList("titleName");
                if (mTitleNames == null) {
                    // Without titles the tabs take their own names.
                    mTitleNames = new ArrayList<String>();
                }
                // 把游戏参数转化为业务所需的参数
                mType = args.getString("type");
                // "game" and "nogame" choose matching channel ids, tab tags and report strings,
                // and the title names from the arguments are kept.
                if("game".equals(mType)){
                    mHotChannelId = CHANNELID_HOT_GAME;
                    mNewChannelId = CHANNELID_NEW_GAME;
                    mAdvChannelId = CHANNELID_ADV_GAME;

                    mHotType = "hotgame";
                    mNewType = "newgame";

                    mHotVia = "ANDROIDQZ.STORE.GAMELIST.HOT";
                    mNewVia = "ANDROIDQZ.STORE.GAMELIST.NEW";
                }else if ("nogame".equals(mType)) {
                    mHotChannelId = CHANNELID_HOT_NOGAME;
                    mNewChannelId = CHANNELID_NEW_NOGAME;
                    mAdvChannelId = CHANNELID_ADV_NOGAME;

                    mHotType = "hotnogame";
                    mNewType = "newnogame";

                    mHotVia = "ANDROIDQZ.STORE.APPLIST.HOT";
                    mNewVia = "ANDROIDQZ.STORE.APPLIST.NEW";
                }else{
                    mTitleNames.clear();
                    mType = "nogame";
                    mTitleNames.add("最热应用");
                    mTitleNames.add("最新应用");
                    mHotChannelId = CHANNELID_HOT_NOGAME;
                    mNewChannelId = CHANNELID_NEW_NOGAME;
                    mAdvChannelId = CHANNELID_ADV_NOGAME;

                    mHotType = "hotnogame";
                    mNewType = "newnogame";

                    mHotVia = "ANDROIDQZ.STORE.APPLIST.HOT";
                    mNewVia = "ANDROIDQZ.STORE.APPLIST.NEW";
                }
                // Initial tab, 0 when absent; initTitleBar clicks the matching button.
                mCurrentIndex = args.getInt("current", 0);
            }
            // 注册监听
            DownloadManager.getInstance().addListener(mAppDownloadListener);
            result = true;
        } catch (Exception e) {
            LogUtility.error(TAG, "initParams>>>", e);
        }
        return result;
    }

    /**
     * 初始化界面。
     * 
     */
    private void initUI(final RelativeLayout rootView) {
        // Both lists share one LayoutParams whose top margin equals the title bar height, so they
        // sit below the bar in the same place. They start GONE, and onTitleClick shows one at a
        // time.
        RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        listParams.topMargin = (int)getResources().getDimension(R.dimen.title_bar_main_content_height);
        mHotListView = new QZonePullToRefreshListView(getActivity());
        mNewListView = new QZonePullToRefreshListView(getActivity());
        mHotListView.setLayoutParams(listParams);
        mNewListView.setLayoutParams(listParams);
        mHotListView.setVisibility(View.GONE);
        mNewListView.setVisibility(View.GONE);

        rootView.addView(mHotListView);
        rootView.addView(mNewListView);

        // 皮肤变换设置样式
        int appstore_theme = ThemeSwitch.getSwitch();
        String appstore_theme_name = ThemeSwitch.getTheme();
        // Same theme test as in onCreateView, so the list dividers and background match the
        // inflated layout.
        if(appstore_theme == 0 && appstore_theme_name.equals("dark")){
            mHotListView.getRefreshableView().setDivider(getResources().getDrawable(
                    R.drawable.qz_selector_list_divider_dark));
            mNewListView.getRefreshableView().setDivider(getResources().getDrawable(
                    R.drawable.qz_selector_list_divider_dark));
            mHotListView.setBackgroundColor(getResources().getColor(R.color.color_background_dark));
            mNewListView.setBackgroundColor(getResources().getColor(R.color.color_background_dark));
        }else{
            mHotListView.getRefreshableView().setDivider(getResources().getDrawable(
                    R.drawable.qz_selector_list_divider_light));
            mNewListView.getRefreshableView().setDivider(getResources().getDrawable(
                    R.drawable.qz_selector_list_divider_light));
            mHotListView.setBackgroundColor(getResources().getColor(R.color.color_background_light));
            mNewListView.setBackgroundColor(getResources().getColor(R.color.color_background_light));
        }

        // Both lists get identical settings: a 1dp divider, no scrolling cache, no fading edge,
        // load-more and empty view enabled, and the shared refresh and load-more listeners.
        mHotListView.getRefreshableView().setDividerHeight((int)getResources().getDimension(R.dimen.dp1));
        mHotListView.getRefreshableView().setScrollingCacheEnabled(false);
        mHotListView.getRefreshableView().setVerticalFadingEdgeEnabled(false);
        mHotListView.setLoadMoreEnabled(true);
        mHotListView.setEmptyEnabled(true);
        mHotListView.setOnRefreshListener(mRefreshListener);
        mHotListView.setOnLoadMoreListener(mLoadMoreListener);

        mNewListView.getRefreshableView().setDividerHeight((int)getResources().getDimension(R.dimen.dp1));
        mNewListView.getRefreshableView().setScrollingCacheEnabled(false);
        mNewListView.getRefreshableView().setVerticalFadingEdgeEnabled(false);
        mNewListView.setLoadMoreEnabled(true);
        mNewListView.setEmptyEnabled(true);
        mNewListView.setOnRefreshListener(mRefreshListener);
        mNewListView.setOnLoadMoreListener(mLoadMoreListener);

        /** 热门广告变量初始化 **/
        mHotHeadView = new LinearLayout(getActivity());
        // AbsListView.LayoutParams because this view becomes a list header row.
        mHotHeadView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mHotHeadView.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams hotGalleryParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        mHotGallery = new NoFlingGalley(getActivity());
        mHotGallery.setLayoutParams(hotGalleryParams);
        mHotGallery.setHorizontalFadingEdgeEnabled(false);

        LinearLayout.LayoutParams hotIndicatorParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, (int)getResources().getDimension(R.dimen.dp20));
        // The negative top margin equal to the indicator's own 20dp height pulls it up over the
        // bottom of the gallery, so the dots overlay the banner.
        hotIndicatorParams.topMargin = (int) -getResources().getDimension(R.dimen.dp20);
        mHotIndicator = new PageIndicator(getActivity());
        mHotIndicator.setLayoutParams(hotIndicatorParams);
        mHotIndicator.setGravity(Gravity.CENTER_HORIZONTAL);
        mHotIndicator.setOrientation(LinearLayout.HORIZONTAL);

        // 添加广告图
        mHotHeadView.addView(mHotGallery);
        mHotHeadView.addView(mHotIndicator);
        // Hidden until AppListHandler adds the first loaded ad image.
        mHotGallery.setVisibility(View.GONE);
        mHotIndicator.setVisibility(View.GONE);

        mHotImageAdapter = new AdvImageAdapter(this);
        mHotGallery.setAdapter(mHotImageAdapter);
        mHotGallery.setOnItemSelectedListener(mOnGalleyItemSelectedListener);
        // Gallery clicks share the list click listener. A gallery item is an AsyncImageView, so it
        // takes the ad branch there.
        mHotGallery.setOnItemClickListener(mOnListItemClickListener);

        /** 新游广告变量初始化 **/
        mNewHeadView = new LinearLayout(getActivity());
        LayoutParams newParams = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        mNewHeadView.setLayoutParams(newParams);
        mNewHeadView.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams newGalleryParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        mNewGallery = new NoFlingGalley(getActivity());
        mNewGallery.setLayoutParams(newGalleryParams);
        mNewGallery.setId(0x00EFFFFF);

        LinearLayout.LayoutParams newIndicatorParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                (int)getResources().getDimension(R.dimen.dp20));
        newIndicatorParams.topMargin = (int) -getResources().getDimension(R.dimen.dp20);
        mNewIndicator = new PageIndicator(getActivity());
        mNewIndicator.setLayoutParams(newIndicatorParams);
        mNewIndicator.setGravity(Gravity.CENTER_HORIZONTAL);
        mNewIndicator.setOrientation(LinearLayout.HORIZONTAL);

        // 添加广告图
        mNewHeadView.addView(mNewGallery);
        mNewHeadView.addView(mNewIndicator);
        mNewGallery.setVisibility(View.GONE);
        mNewIndicator.setVisibility(View.GONE);

        // Set up like the hot gallery, except that the gallery is MATCH_PARENT in height and gets
        // a fixed view id.
        mNewImageAdapter = new AdvImageAdapter(this);
        mNewGallery.setAdapter(mNewImageAdapter);
        mNewGallery.setOnItemSelectedListener(mOnGalleyItemSelectedListener);
        mNewGallery.setOnItemClickListener(mOnListItemClickListener);

        // 热门广告添加列表
        mHotListView.getRefreshableView().addHeaderView(mHotHeadView);
        // Each adapter gets its tab's channel id and report string.
        mHotAppListAdapter = new HotAppListAdapter(this, mHotChannelId, mHotVia);
        mHotListView.getRefreshableView().setAdapter(mHotAppListAdapter);
        mHotListView.getRefreshableView().setOnItemClickListener(mOnListItemClickListener);

        // 新游广告添加列表
        mNewListView.getRefreshableView().addHeaderView(mNewHeadView);
        mNewAppListAdapter = new NewAppListAdapter(this, mNewChannelId, mNewVia);
        mNewListView.getRefreshableView().setAdapter(mNewAppListAdapter);
        mNewListView.getRefreshableView().setOnItemClickListener(mOnListItemClickListener);
        
        // Built last because its initial onClick shows a list, and on the first visit starts
        // loading into the adapters made above.
        initTitleBar(rootView);
        
    }

    /**
     * Adds the shared title bar at index 0 of main_layout and wires its buttons to onClick. The
     * back, more and both side buttons are made visible, while the middle button keeps its default
     * visibility from the title bar creator.
     */
    private void initTitleBar(View view){
        // 设置titleBar
        titleBar = TitleBarCreator.getTitleBar(getActivity());
        ((RelativeLayout) view.findViewById(R.id.main_layout)).addView(titleBar, 0);
        mPersoninfoBack = (Button) titleBar.findViewById(Constants.R_ID_BAR_BACK_BUTTON);
        mLeftTitleButton = (Button) titleBar.findViewById(Constants.R_ID_BAR_CENTER_LEFT_BTN);
        mCenterTitleButton = (Button) titleBar.findViewById(Constants.R_ID_BAR_CENTER_MIDDLE_BTN);
        mRightTitleButton = (Button) titleBar.findViewById(Constants.R_ID_BAR_CENTER_RIGHT_BTN);
        mMoreButton = (Button) titleBar.findViewById(Constants.R_ID_BAR_RIGHT_BUTTON_MORE);
        mMoreButtonTips = (TextView) titleBar.findViewById(R.id.bar_right_button_more_notify);
        mMoreButton.setVisibility(View.VISIBLE);
        mPersoninfoBack.setVisibility(View.VISIBLE);
        
        mLeftTitleButton.setVisibility(View.VISIBLE);
        // Exactly two titles label the side buttons. Any other count uses the fixed defaults, so
        // three titles from the arguments still show "热门" and "新品" here.
        mLeftTitleButton.setText(mTitleNames.size() == 2 ? mTitleNames.get(0) : "热门");

        mRightTitleButton.setVisibility(View.VISIBLE);
        mRightTitleButton.setText(mTitleNames.size() == 2 ? mTitleNames.get(1) : "新品");

        // titleBar设置事件监听器
        mLeftTitleButton.setOnClickListener(this);
        mRightTitleButton.setOnClickListener(this);
        mCenterTitleButton.setOnClickListener(this);
        mPersoninfoBack.setOnClickListener(this);
        mMoreButton.setOnClickListener(this);
        
        // 弹出菜单配置：pagetype为myapp时传入2，否则传入0
        int count = 0;
        String pagetype;
        if (getArguments() != null && getArguments() != null
                && !TextUtils.isEmpty(pagetype = getArguments().getString("pagetype"))
                && pagetype.equals("myapp"))
            count = 2;
        popMenu = new PopMenu(this, count);

        // 根据当前索引选中标题
        switch (mCurrentIndex) {
            case 0:
                onClick(mLeftTitleButton);
                break;
            case 1:
                if (mTitleNames.size() > 2)
                    onClick(mCenterTitleButton);
                else
                    onClick(mRightTitleButton);
                break;
            case 2:
                onClick(mRightTitleButton);
                break;
            default:
                break;
        }
    
    }
    
    /**
     * encodeParams(将应用对象的字段（id，appName，packageName等）编码为字符串).
     * 
     * @param item
     *            应用对象
     * @param via
     *            上报字段
     * @return string （处理后的字符串）
     */
    public final String encodeParams(AppInfo item, String via) {
        // Every field goes in as a string, numbers through concatenation with "", and HttpBaseUtil
        // then encodes the bundle together with via.
        Bundle bundle = new Bundle();
        bundle.putString("id", item.id);
        bundle.putString("name", item.name);
        bundle.putString("usercount", item.userCount + "");
        bundle.putString("size", item.size);
        bundle.putString("supportversion", item.supportVersion);
        bundle.putString("pName", item.pName);
        bundle.putString("url", item.url);
        bundle.putString("tyqtype", item.tyqType + "");
        bundle.putString("prelen", item.prelen + "");
        bundle.putString("shortDes", item.shortDes);
        bundle.putString("versionCode", item.versionCode + "");
        bundle.putString("versionName", item.versionName);
        bundle.putString("appType", item.appType + "");
        bundle.putString("migid", item.migId + "");
        bundle.putString("newFeature", item.newFeature);
        bundle.putString("orientation", item.orientation + "");
        bundle.putString("playCount", item.playCount + "");
        bundle.putString("sourcetype", item.sourceType + "");
        bundle.putString("status", item.status + "");
        bundle.putString("quickbar", item.quickBar + "");
        bundle.putString("secCate", item.secCate);
        bundle.putString("appType_sub", item.appTypeSub);
        bundle.putString("isGenIcon", item.isGenIcon);
        bundle.putString("isHot", item.isHot);
        bundle.putString("ismultipf", item.isMultiPf);
        bundle.putString("mark", item.mark + "");
        return HttpBaseUtil.encodeUrl(via, bundle);
    }

    private void initTask() { }

    /**
     * 从后台下载游戏推荐列表。
     * 
     * @param tag
     *            点击的页面选项
     * @param page
     *            页码
     */
    final void getDataFromServer(final String tag, final int page) {
        // Builds the list request and hands it to AppListDataManager, which replies through
        // mMyHandler. The load threads call this from background threads, and the refresh and
        // load-more listeners call it from the UI thread.
        Bundle params = new Bundle();
        params.putString("type", tag);
        params.putString("pageNo", "" + page);
        // Only a first page asks for ads, matching the handler, which loads ad images only for
        // pageNo 1.
        if (page == 1) {
            // 第一页，请求广告
            params.putString("need_advertise", "1");
        } else {
            // 非第一页，不请求广告
            params.putString("need_advertise", "0");
        }
        params.putString("firsttime", "0"); // 固定为0

        // 添加Sig等参数.
        params.putString("uin", "" + CommonDataAdapter.getInstance().getUin());
        params.putString("keystr", CommonDataAdapter.getInstance().getKeyStr());
        params.putString("keytype", "256");
        params.putString("platform", CommonDataAdapter.getInstance().getPlatform());
        params.putString("version", CommonDataAdapter.getInstance().getVersion());
        params.putString("resolution", MobileInfoUtil.getDisplay(getActivity()));

        String urlStr = "https://appstore.example/cgi-bin/mapp/mapp_cate";
        // 根据服务器设置获取地址
        urlStr = ServerSetting.getInstance().getServerUrl(urlStr, params);
        AppListDataManager.getInstance().requestAppList(urlStr, "GET", params, mMyHandler);
    }

    /**
     * 从缓存获取游戏推荐列表
     * 
     * @param tag
     * @param page
     */
    final void getDataFromCache(final String tag, final int page) {
        // Same type, page and ad flag as the server request, plus only the uin, without session
        // keys or device data. The cached page is delivered to mMyHandler like a server page.
        Bundle params = new Bundle();
        params.putString("type", tag);
        params.putString("pageNo", "" + page);
        if (page == 1) {
            // 第一页，请求广告
            params.putString("need_advertise", "1");
        } else {
            // 非第一页，不请求广告
            params.putString("need_advertise", "0");
        }

        // 添加Uin参数.
        params.putString("uin", "" + CommonDataAdapter.getInstance().getUin());
        
        // Skips the cache read when the fragment is both not added and being removed, since
        // getActivity is passed on.
        if(!isAdded() && isRemoving()){
            return;
        }

        AppListDataManager.getInstance().loadFromCache(getActivity(), params, mMyHandler);
    }

    /**
     * 重置.
     */
    private void resetSelected() {
        // Clears all three tab buttons so that only the one just clicked ends up selected.
        mLeftTitleButton.setSelected(false);
        mCenterTitleButton.setSelected(false);
        mRightTitleButton.setSelected(false);
    }

    @Override
    public void onClick(View view) {
        // Each tab branch runs only when its button is not already selected, so tapping the active
        // tab does not reload. The id checks are separate ifs, but one view id can match only one
        // of them.
        if (view.getId() == Constants.R_ID_BAR_CENTER_LEFT_BTN && !view.isSelected()) {
            // "热门"换选中状态
            resetSelected();
            view.setSelected(true);
            mCurrentIndex = 0;
            onTitleClick();
        }
        if (view.getId() == Constants.R_ID_BAR_CENTER_MIDDLE_BTN && !view.isSelected()) {
            // 中间标题换选中状态
            resetSelected();
            view.setSelected(true);
            // The middle button always sets index 2.
            mCurrentIndex = 2;
            onTitleClick();
        }
        if (view.getId() == Constants.R_ID_BAR_CENTER_RIGHT_BTN && !view.isSelected()) {
            // “新游”换选中状态
            resetSelected();
            view.setSelected(true);
            // With three or more titles the right button becomes index 2; otherwise it is the new
            // tab at index 1.
            if (mTitleNames != null && mTitleNames.size() >= 3) {
                mCurrentIndex = 2;
            } else {
                mCurrentIndex = 1;
            }
            onTitleClick();
        }
        if (view.getId() == Constants.R_ID_BAR_BACK_BUTTON) {
            // 标题栏“返回”键实现
            if(isAdded() || !isRemoving()){
                getActivity().onBackPressed();
            }
        }

        if (view.getId() == Constants.R_ID_BAR_REFRESH) {
            // 刷新热门列表
            mHotListView.setRefreshing();
        }
        // 更多功能
        if (view.getId() == Constants.R_ID_BAR_RIGHT_BUTTON_MORE) {
            // Refreshes the badge from the current new-app count, then posts the popup so it opens
            // after this click has been handled.
            long newCount = CommonDataAdapter.getInstance().getNewAppCount();
            updateTipCount(mMoreButtonTips, newCount);
            mMyHandler.post(new PopMenuRunnable(this));
        }
    }

    /**
     * Shows the list for mCurrentIndex and hides the other. The first visit loads through a
     * thread; later visits refresh only when the saved refresh time has run out.
     */
    private void onTitleClick() {
        // 添加点击list以后刷新的功能
        if (mCurrentIndex == 0) {
            // 显示热门页面
            mHotListView.setVisibility(View.VISIBLE);
            mNewListView.setVisibility(View.GONE);
            // The flag is cleared right after the thread starts, so a quick second tap on the tab
            // does not start another load.
            if (isFirstEnterHot) {
                new HotListLoadThread(this).start();
                isFirstEnterHot = false;
            } else {
                // 当数据有效期过后，需自动刷新
                if (availableForTime()) {
                    mHotListView.setRefreshing();
                    AppListDataManager.getInstance().saveRefreshTime(mHotType, 15 * 60L, System.currentTimeMillis());
                }
                // Reported on return visits to the tab.
                StaticAnalyz.reportForVia("100", mHotVia, "100");
            }
        } else if (mCurrentIndex == 1) {
            // 显示新游页面
            mHotListView.setVisibility(View.GONE);
            mNewListView.setVisibility(View.VISIBLE);
            if (isFirstEnterNew) {
                //本次打开之后第一次切换到new页面
                new NewListLoadThread(this).start();
                isFirstEnterNew = false;
            } else {
                // 当数据有效期过后，需自动刷新
                if (availableForTime()) {
                    mNewListView.setRefreshing();
                    AppListDataManager.getInstance().saveRefreshTime(mNewType, 15 * 60L, System.currentTimeMillis());
                }
                StaticAnalyz.reportForVia("100", mNewVia, "100");
            }
        } else if (mCurrentIndex == 2) {
        }
    }

    /**
     * 更新application状态。
     */
    public void updateAppState(JSONArray appstateArray) {
        // Changes only the rows of the current tab's list. For each state object, the first row
        // whose id equals "appid" takes "state" and "pro". The redraw is then sent to the handler
        // so the views change on the main thread. When an object lacks a key, the JSON exception
        // stops the loop: rows already changed keep their new values and no redraw message is
        // sent.
        if (appstateArray == null) {
            LogUtility.error(TAG, "updateAppState error. appstateArray is null.");
            return;
        }
        List<AppInfo> list = null;
        // Index 2 leaves list null, so nothing is changed.
        if (mCurrentIndex == 0 && mHotAppListAdapter != null)
            list = mHotAppListAdapter.getAppList();
        else if (mCurrentIndex == 1 && mNewAppListAdapter != null)
            list = mNewAppListAdapter.getAppList();
        if (list != null) {
            try {
                for (int i = 0; i < appstateArray.length(); i++) {
                    JSONObject appstate = appstateArray.getJSONObject(i);
                    for (AppInfo appInfo : list) {
                        if (appInfo.id.equals(appstate.getString("appid"))) {
                            appInfo.state = appstate.getInt("state");
                            appInfo.progress = appstate.getInt("pro");
                            break;
                        }
                    }
                }
                if (mMyHandler != null) {
                    mMyHandler.sendEmptyMessage(MSG_UPDATE_APP_STATE);
                }
            } catch (Exception e) {
                LogUtility.error(TAG, "" + e.getMessage(), e);
            }
        }
    }

    /**
     * 相关页面数据是否需要刷新
     * 
     * @return true:已过期需刷新；false:在有效期内
     */
    private boolean availableForTime() {
        // Reads the tab's saved times: element 0 is the life in seconds and element 1 is the last
        // refresh in milliseconds. Data counts as still valid only from the last refresh up to
        // last + life × 1000. With life 900 and last 1,000,000, a now of 1,500,000 gives false,
        // 2,000,000 gives true, and 999,000 (clock set back) also gives true. No saved times, or
        // tab index 2, gives false.
        boolean available = false;
        long[] time = null;
        if (mCurrentIndex == 0) {
            // 热门页面
            time = AppListDataManager.getInstance().getRefreshTime(mHotType);
        } else if (mCurrentIndex == 1) {
            // 新游页面
            time = AppListDataManager.getInstance().getRefreshTime(mNewType);
        }
        if (time != null) {
            long life_time = time[0];
            long last_time = time[1];
            long now_time = System.currentTimeMillis();
            // 1再计算时间前判断是否被修改过
            if (now_time <= life_time * 1000 + last_time && now_time >= last_time) {
                LogUtility.info(TAG, "Refresh page availableForTime = false");
                available = false;
            } else {
                LogUtility.info(TAG, "Refresh page availableForTime = ture");
                available = true;
            }
        }
        return available;
    }

    /**
     * 广告图片异步处理， 如果图片地址在图片队列中不存在， 则请求
     * 
     * @param advInfo
     *            广告位对象
     * @param pageType
     *            当前页面
     */
    private void loadAdvImgAsync(AdvInfo advInfo, int pageType) {
        // Wraps one ad in a list; any exception from loading is logged here instead of being
        // thrown.
        ArrayList<AdvInfo> list = new ArrayList<AdvInfo>();
        list.add(advInfo);
        try {
            loadAdvImgAsync(list, pageType);
        } catch (Exception e) {
            LogUtility.error(TAG, "loadAdvImgAsync exception. " + e.getMessage(), e);
        }
    }

    /**
     * 广告图片异步处理， 如果图片地址在图片队列中不存在， 则请求
     * 
     * @param advInfoList
     *            广告位对象
     * @param pageType
     *            当前页面
     */
    private void loadAdvImgAsync(List<AdvInfo> advInfoList, int pageType) {
        // Returns early when the fragment is detached or being removed, when the image mode is
        // "no_photo", or when the list is null.
        if (!isAdded() || isRemoving()) {
            return;
        }
        if ("no_photo".equals(AppListDataManager.getInstance().getImageMode(CommonDataAdapter.getInstance().getContext())))
            // 无图模式
            return;

        if (advInfoList == null) {
            return;
        }
        // urlAdvinfoMap：键是图片地址，值是广告对象
        if (mUrlAdvinfoMap == null) {
            mUrlAdvinfoMap = new HashMap<String, AdvInfo>();
        }
        // tempImageMap广告图片的VIEW
        if (tempImageMap == null) {
            tempImageMap = new HashMap<String, AsyncImageView>();
        }
        // 获取当前手机屏幕宽带
        int width = ScreenUtils.getScreenWidth(getActivity());
        if (width <= WIDTH_SMALL) {
            // WVGA 使用小图片，也包括HVGA，QVGA。
            for (int i = 0; i < advInfoList.size(); i++) {
                AsyncImageView imageView = null;
                AdvInfo curAdvInfo = advInfoList.get(i);

                // A view is reused only when the URL is known and the stored ad equals this one.
                // Otherwise a new view replaces both map entries for that URL.
                if (tempImageMap.containsKey(curAdvInfo.smallImgUrl)
                        && curAdvInfo.equals(mUrlAdvinfoMap.get(curAdvInfo.smallImgUrl))) {
                    // 命中缓存
                    LogUtility.info(TAG, "image is cached in map. url = " + curAdvInfo.smallImgUrl);
                    imageView = tempImageMap.get(curAdvInfo.smallImgUrl);
                } else {
                    imageView = new AsyncImageView(getActivity());
                    imageView.setAsyncAlwaysLoad(true);
                    mUrlAdvinfoMap.put(curAdvInfo.smallImgUrl, curAdvInfo);
                    tempImageMap.put(curAdvInfo.smallImgUrl, imageView);
                    // 没有命中缓存
                    LogUtility.info(TAG, "image is not cached in map. url = " + curAdvInfo.smallImgUrl);
                }

                // Every view, reused or new, gets a fresh listener and a new load. A reused view
                // therefore notifies again, and the handler skips adding it twice through its
                // contains check.
                if (imageView != null) {

                    // 异步加载处理
                    imageView.setAsyncImageListener(new AdvImageLoadListener(this, curAdvInfo.smallImgUrl, pageType));
                    imageView.setAsyncImage(curAdvInfo.smallImgUrl); // 异步加载
                    LogUtility.info(TAG, "load adv imgSmall. url = " + curAdvInfo.smallImgUrl);
                }
            }
        } else if (width <= WIDTH_MEDIUM) {
            // WVGA - WXGA， 包括HVGA // 使用中图片
            for (int i = 0; i < advInfoList.size(); i++) {
                AsyncImageView imageView = null;
                AdvInfo curAdvInfo = advInfoList.get(i);
                if (tempImageMap.containsKey(curAdvInfo.mediumImgUrl)
                        && curAdvInfo.equals(mUrlAdvinfoMap.get(curAdvInfo.mediumImgUrl))) {
                    imageView = tempImageMap.get(curAdvInfo.mediumImgUrl);
                } else {
                    imageView = new AsyncImageView(getActivity());
                    imageView.setAsyncAlwaysLoad(true);
                    mUrlAdvinfoMap.put(curAdvInfo.mediumImgUrl, curAdvInfo);
                    tempImageMap.put(curAdvInfo.mediumImgUrl, imageView);
                }
                if (imageView != null) {
                    // 异步加载处理
                    imageView.setAsyncImageListener(new AdvImageLoadListener(this, curAdvInfo.mediumImgUrl, pageType));
                    imageView.setAsyncImage(curAdvInfo.mediumImgUrl); // 异步加载
                    LogUtility.info(TAG, "load adv imgMedium. url = " + curAdvInfo.mediumImgUrl);
                }
            }
        } else {
            // 其他：WXGA - FHD 使用大图片
            for (int i = 0; i < advInfoList.size(); i++) {
                AsyncImageView imageView = null;
                AdvInfo curAdvInfo = advInfoList.get(i);
                if (tempImageMap.containsKey(curAdvInfo.largeImgUrl)
                        && curAdvInfo.equals(mUrlAdvinfoMap.get(curAdvInfo.largeImgUrl))) {
                    imageView = tempImageMap.get(curAdvInfo.largeImgUrl);
                } else {
                    imageView = new AsyncImageView(getActivity());
                    imageView.setAsyncAlwaysLoad(true);
                    mUrlAdvinfoMap.put(curAdvInfo.largeImgUrl, curAdvInfo);
                    tempImageMap.put(curAdvInfo.largeImgUrl, imageView);
                }
                if (imageView != null) {
                    // 异步加载处理
                    imageView.setAsyncImageListener(new AdvImageLoadListener(this, curAdvInfo.largeImgUrl, pageType));
                    imageView.setAsyncImage(curAdvInfo.largeImgUrl); // 异步加载
                    LogUtility.info(TAG, "load adv imgLarge. url = " + curAdvInfo.largeImgUrl);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Balances the addListener call in initParams.
        super.onDestroy();
        // 取消下载监听
        DownloadManager.getInstance().removeListener(mAppDownloadListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the current tab's rows so download states changed while paused show up.
        if (mCurrentIndex == 0 && mHotAppListAdapter != null) {
            mHotAppListAdapter.refresh();
        } else if (mCurrentIndex == 1 && mNewAppListAdapter != null) {
            mNewAppListAdapter.refresh();
        }
        long newCount = CommonDataAdapter.getInstance().getNewAppCount();

        updateTipCount(mMoreButtonTips, newCount);

        // 广告条图片自动滚动
        if (mMyHandler != null && !mMyHandler.hasMessages(1001)) {
            mMyHandler.sendEmptyMessageDelayed(1001, SCROLL_TIME_INTERVAL);
        }
        AppStoreBaseActivity.setResuming(true);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops the roll cycle; onResume starts it again.
        if (mMyHandler != null && mMyHandler.hasMessages(1001)) {
            mMyHandler.removeMessages(1001);
        }
        AppStoreBaseActivity.setResuming(false);
    }

    /**
     * Does nothing when the view is null. A count of 0 or less hides the badge. From 1 to 9 it
     * shows the number on the narrow background, and from 10 up it shows "10+" on the wide one; a
     * count of 3 shows "3" and 12 shows "10+". The background follows the same dark-or-light theme
     * test as the layouts.
     */
    private void updateTipCount(TextView tipCount, long count) {
        if (tipCount != null) {
            if (count > 0) {
                int appstore_theme = ThemeSwitch.getSwitch();
                String appstore_theme_name = ThemeSwitch.getTheme();
                LayoutParams lp = tipCount.getLayoutParams();
                int bg = 0;
                String tip = "";
                if (count < 10) {
                    if (appstore_theme == 0 && appstore_theme_name.equals("dark")) {
                        bg = R.drawable.qz_bg_titlebar_appcenter_indicator1_dark;
                    } else {
                        bg = R.drawable.qz_bg_titlebar_appcenter_indicator1_light;
                    }
                    tip = String.valueOf(count);
                } else {
                    if (appstore_theme == 0 && appstore_theme_name.equals("dark")) {
                        bg = R.drawable.qz_bg_titlebar_appcenter_indicator3_dark;
                    } else {
                        bg = R.drawable.qz_bg_titlebar_appcenter_indicator3_light;
                    }
                    tip = "10+";
                }
                // 最大为10+
                lp.width = LayoutParams.WRAP_CONTENT;
                lp.height = LayoutParams.WRAP_CONTENT;
                tipCount.setText(tip);
                tipCount.setBackgroundDrawable(getResources()
                        .getDrawable(bg));
                tipCount.setLayoutParams(lp);
                tipCount.setVisibility(View.VISIBLE);
            } else {
                tipCount.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Wraps a single event so both download paths go through the list version.
     */
    private void downloadCallBack(DownloadInfo info) {
        List<DownloadInfo> list = new ArrayList<DownloadInfo>();
        list.add(info);
        downloadCallBack(list);
    }

    private void downloadCallBack(List<DownloadInfo> list) {
        // Converts each DownloadInfo with toJson. updateAppState reads "appid", "state" and "pro"
        // from each resulting object.
        JSONArray array = new JSONArray();
        for (DownloadInfo downloadInfo : list) {
            array.put(downloadInfo.toJson());
        }
        updateAppState(array);
    }

    /** The list of the tab the page is for: 0 hot, 1 new. */
    private int pageTypeOf(String type) {
        // A null type, or any type other than mNewType, maps to the hot tab.
        return type != null && type.equals(mNewType) ? 1 : 0;
    }

    /** Pull down: the first page again, from the server. */
    static class ListRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
        private final AppStoreListActivity mList;

        ListRefreshListener(AppStoreListActivity list) {
            mList = list;
        }

        /**
         * Asks the server for page 1 of the tab whose list was pulled. The handler then treats the
         * result as a new first page: it clears the rows and reloads the ads.
         */
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            mList.getDataFromServer(refreshView == mList.mHotListView ? mList.mHotType : mList.mNewType, 1);
        }
    }

    /** The next page, while there is one. */
    static class ListLoadMoreListener implements OnLoadMoreListener {
        private final AppStoreListActivity mList;

        ListLoadMoreListener(AppStoreListActivity list) {
            mList = list;
        }

        /**
         * Returns false without a request when the tab has no next page. Otherwise it asks for the
         * stored page plus one; hot page 2 asks for 3. A failed load leaves the stored number
         * unchanged, so the next attempt asks for the same page again.
         */
        public boolean onLoadMore(QZonePullToRefreshListView view, QZonePullToRefreshListView.EventSource source) {
            boolean hot = view == mList.mHotListView;
            if (!(hot ? mList.mHotHasNext : mList.mNewHasNext)) {
                return false;
            }
            mList.getDataFromServer(hot ? mList.mHotType : mList.mNewType, (hot ? mList.mHotPageNo : mList.mNewPageNo) + 1);
            return true;
        }

        public void onLoadMoreComplete(QZonePullToRefreshListView view) {
        }
    }

    /** The indicator follows the ad shown. */
    static class GalleryItemSelectedListener implements AdapterView.OnItemSelectedListener {
        private final AppStoreListActivity mList;

        GalleryItemSelectedListener(AppStoreListActivity list) {
            mList = list;
        }

        /**
         * Both the timed roll and user swipes change the selection, so the dots follow either one.
         */
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            (parent == mList.mHotGallery ? mList.mHotIndicator : mList.mNewIndicator).setHightlightIndicator(position);
        }

        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /** An ad opens its page; an app its detail page. */
    static class ListItemClickListener implements AdapterView.OnItemClickListener {
        private final AppStoreListActivity mList;

        ListItemClickListener(AppStoreListActivity list) {
            mList = list;
        }

        /**
         * getItemAtPosition counts the header row. The header row has no data item, so a click on
         * it matches neither branch. A gallery view is matched by identity against tempImageMap to
         * find its ad's URL, and an app row opens the detail page with its id and its tab's report
         * string.
         */
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Object item = parent.getItemAtPosition(position);
            BaseJsCallBack bridge = new BaseJsCallBack(mList);
            if (item instanceof AsyncImageView) {
                for (Map.Entry<String, AsyncImageView> image : mList.tempImageMap.entrySet()) {
                    if (image.getValue() == item) {
                        bridge.goUrl(mList.mUrlAdvinfoMap.get(image.getKey()).url, true);
                    }
                }
            } else if (item instanceof AppInfo) {
                String via = parent == mList.mHotListView.getRefreshableView() ? mList.mHotVia : mList.mNewVia;
                bridge.goUrl("sd://qapp_center_detail.htm?id=" + ((AppInfo) item).id + "&via=" + via, true);
            }
        }
    }

    /** The lists' pages, the ads' images and the download states, on the main thread. */
    static class AppListHandler extends Handler {
        private final AppStoreListActivity mList;

        AppListHandler(AppStoreListActivity list) {
            // Main looper, so every message below runs on the UI thread whichever thread posted
            // it.
            super(Looper.getMainLooper());
            mList = list;
        }

        @Override
        public void handleMessage(Message msg) {
            // Drops messages once the fragment is detached, or when initParams failed and the
            // lists were never built.
            if (!mList.isAdded() || mList.mHotListView == null) {
                return;
            }
            switch (msg.what) {
                // Each gallery with more than one image moves one step and wraps around; with 3
                // images, position 2 goes to 0. The next step is always scheduled, so the cycle
                // lasts until onPause removes it.
                case MSG_ROLL_ADV_IMG:
                    for (NoFlingGalley gallery : new NoFlingGalley[] {mList.mHotGallery, mList.mNewGallery}) {
                        if (gallery.getCount() > 1) {
                            gallery.setSelection((gallery.getSelectedItemPosition() + 1) % gallery.getCount());
                        }
                    }
                    sendEmptyMessageDelayed(MSG_ROLL_ADV_IMG, SCROLL_TIME_INTERVAL);
                    break;
                case MSG_GET_APPLIST_FINISH:
                case MSG_LOAD_MORE_COMPLETE: {
                    AppListPageData page = (AppListPageData) msg.obj;
                    boolean hot = mList.pageTypeOf(page.type) == 0;
                    HotAppListAdapter adapter = hot ? mList.mHotAppListAdapter : mList.mNewAppListAdapter;
                    QZonePullToRefreshListView listView = hot ? mList.mHotListView : mList.mNewListView;
                    // Page 1 replaces the rows and starts the ad images; later pages append their
                    // rows.
                    if (page.pageNo == 1) {
                        adapter.getAppList().clear();
                        mList.loadAdvImgAsync(page.advs, hot ? 0 : 1);
                    }
                    adapter.getAppList().addAll(page.apps);
                    adapter.refresh();
                    if (hot) {
                        // The stored page number and next-page flag come from the result itself,
                        // not from the request.
                        mList.mHotPageNo = page.pageNo;
                        mList.mHotHasNext = page.hasNext;
                    } else {
                        mList.mNewPageNo = page.pageNo;
                        mList.mNewHasNext = page.hasNext;
                    }
                    // A first-page result ends the refresh and sets whether more pages exist; a
                    // later page ends the load-more.
                    if (msg.what == MSG_GET_APPLIST_FINISH) {
                        listView.finishRefreshWithLoading(true, page.hasNext, null);
                        listView.setHasMore(page.hasNext);
                    } else {
                        listView.finishLoadMore(page.hasNext, null);
                    }
                    break;
                }
                case MSG_GET_APPLIST_FAILED: {
                    // The failed page's type picks the list. arg1 == 1 ends a refresh with the
                    // network error text; anything else ends a load-more with it.
                    QZonePullToRefreshListView listView =
                            mList.pageTypeOf((String) msg.obj) == 0 ? mList.mHotListView : mList.mNewListView;
                    String error = mList.getString(R.string.open_appstore_network_error);
                    if (msg.arg1 == 1) {
                        listView.finishRefresh(false, error);
                    } else {
                        listView.finishLoadMore(true, error);
                    }
                    break;
                }
                case MSG_UPDATE_APP_STATE:
                    // Both adapters are redrawn, since updateAppState changes only the current
                    // tab's rows but the message does not say which tab that was.
                    mList.mHotAppListAdapter.notifyDataSetChanged();
                    mList.mNewAppListAdapter.notifyDataSetChanged();
                    break;
                case MSG_UPDATE_ADV_IMAGE: {
                    // Looks up the loaded view by URL and adds it only once, so repeated load
                    // events for a cached view change nothing. Adding the first image shows the
                    // gallery and indicator, and the dot count follows the adapter size.
                    AsyncImageView image = mList.tempImageMap.get(msg.obj);
                    boolean hot = msg.arg1 == 0;
                    AdvImageAdapter adapter = hot ? mList.mHotImageAdapter : mList.mNewImageAdapter;
                    if (image != null && !adapter.images.contains(image)) {
                        adapter.images.add(image);
                        adapter.notifyDataSetChanged();
                        (hot ? mList.mHotGallery : mList.mNewGallery).setVisibility(View.VISIBLE);
                        PageIndicator indicator = hot ? mList.mHotIndicator : mList.mNewIndicator;
                        indicator.setIndicatorCount(adapter.getCount());
                        indicator.setVisibility(View.VISIBLE);
                    }
                    break;
                }
                case MSG_LOAD_ADV_IMAGE_FAILED:
                    LogUtility.warn(TAG, "adv image failed: " + msg.obj);
                    break;
                default:
                    break;
            }
        }
    }

    /** Each download event shows the state of the app's row. */
    static class AppStateDownloadListener implements DownloadListener {
        private final AppStoreListActivity mList;

        AppStateDownloadListener(AppStoreListActivity list) {
            mList = list;
        }

        /**
         * Every download event goes through downloadCallBack to updateAppState. The install and
         * uninstall events below do nothing.
         */
        public void onDownloadComplete(DownloadInfo info) {
            mList.downloadCallBack(info);
        }

        public void onDownloadError(DownloadInfo info) {
            mList.downloadCallBack(info);
        }

        public void onDownloadUpdate(List<DownloadInfo> infos) {
            mList.downloadCallBack(infos);
        }

        public void onNetworkError(DownloadInfo info) {
            mList.downloadCallBack(info);
        }

        public void onDownloadPause(DownloadInfo info) {
            mList.downloadCallBack(info);
        }

        public void onDownloadWait(DownloadInfo info) {
            mList.downloadCallBack(info);
        }

        public void onDownloadCancel(DownloadInfo info) {
            mList.downloadCallBack(info);
        }

        public void onDownloadUrlChanged(DownloadInfo info) {
            mList.downloadCallBack(info);
        }

        public void onInitFileError(DownloadInfo info) {
            mList.downloadCallBack(info);
        }

        public void onInstallError(String appId, String packageName) {
        }

        public void onInstallSuccess(String appId, String packageName) {
        }

        public void onUninstallSuccess(String appId, String packageName) {
        }

        public void onPackageReplaced(String appId, String packageName) {
        }
    }

    /** The ads' images that have loaded, in the order they did. */
    static class AdvImageAdapter extends BaseAdapter {
        /**
         * Images in the order their loads finished. getView returns the stored view itself and
         * ignores convertView, so each ad keeps its own AsyncImageView.
         */
        final List<AsyncImageView> images = new ArrayList<AsyncImageView>();

        AdvImageAdapter(AppStoreListActivity list) {
        }

        public int getCount() {
            return images.size();
        }

        public Object getItem(int position) {
            return images.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            return images.get(position);
        }
    }

    /** An ad's image loaded, or failed to. */
    static class AdvImageLoadListener implements AsyncImageView.AsyncImageListener {
        private final AppStoreListActivity mList;
        private final String mUrl;
        private final int mPageType;

        AdvImageLoadListener(AppStoreListActivity list, String url, int pageType) {
            mList = list;
            mUrl = url;
            mPageType = pageType;
        }

        /**
         * Posts to the handler instead of touching the gallery here, so the image lists change
         * only on the main thread.
         */
        public void onImageLoaded(AsyncImageView view) {
            mList.mMyHandler.obtainMessage(MSG_UPDATE_ADV_IMAGE, mPageType, 0, mUrl).sendToTarget();
        }

        public void onImageFailed(AsyncImageView view) {
            mList.mMyHandler.obtainMessage(MSG_LOAD_ADV_IMAGE_FAILED, mPageType, 0, mUrl).sendToTarget();
        }
    }

    /** The hot tab's first page: the cached one, then the server's. */
    static class HotListLoadThread extends Thread {
        private final AppStoreListActivity mList;

        HotListLoadThread(AppStoreListActivity list) {
            mList = list;
        }

        @Override
        public void run() {
            mList.getDataFromCache(mList.mHotType, 1);
            mList.getDataFromServer(mList.mHotType, 1);
        }
    }

    /** The new tab's first page: the cached one, then the server's. */
    static class NewListLoadThread extends Thread {
        private final AppStoreListActivity mList;

        NewListLoadThread(AppStoreListActivity list) {
            mList = list;
        }

        @Override
        public void run() {
            mList.getDataFromCache(mList.mNewType, 1);
            mList.getDataFromServer(mList.mNewType, 1);
        }
    }

    /** Opens the recent-apps menu under the "more" button. */
    static class PopMenuRunnable implements Runnable {
        private final AppStoreListActivity mList;

        PopMenuRunnable(AppStoreListActivity list) {
            mList = list;
        }

        /**
         * Posted from onClick, so it runs after the badge update.
         */
        public void run() {
            mList.popMenu.showPopupWindow(mList.mMoreButton);
        }
    }
}
