/*
 * Extends a pull-to-refresh list with themed drawables and labels, a "last refreshed" time label,
 * an empty-state view and a load-more footer. The footer is driven through numbered states: 1 when
 * a pull refresh starts, 2 while a load-more runs, 3 when more data exists, 4 when none does, and
 * 0 when load-more is turned off or reset. A pull refresh moves the footer to 1, and finishRefresh
 * stamps the time, shows a message and settles the footer at 3 or 4. An idle scroll with the
 * footer as the last visible row starts a load-more through the listener, and finishLoadMore
 * settles it again.
 */
package com.tencent.open.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.tencent.component.widget.PullToRefreshBase;
import com.tencent.component.widget.PullToRefreshListView;
import com.tencent.open.R;
import com.tencent.open.adapter.CommonDataAdapter;
import com.tencent.open.component.widget.QZoneEmptyView;

import java.util.Calendar;

public class QZonePullToRefreshListView extends PullToRefreshListView {


	/**
	 * AUTO is what the scroll handler passes; only a MANUAL load shows its completion message.
	 */
	public static enum EventSource {
		AUTO, MANUAL;
	}
	
	private Context context;
	private String lastRefreshTimeText;
	private long lastUpdateTime;
	/**
	 * Each thread gets its own Calendar from the ThreadLocal, so formatTime never shares a mutable
	 * Calendar across threads.
	 */
	private ThreadLocal<Calendar> calendarHolder = new CalendarThreadLocal(this);
	private QZoneEmptyView emptyView;
	private boolean emptyEnabled = true;
	private int emptyBackgroundColor = 0xFFFFFF;
	private LoadMoreFooterView footerView;
	private boolean loadMoreEnabled = false;
	private OnLoadMoreListener loadMoreListener;
	/**
	 * Lets setHasMoreInitially take effect only once.
	 */
	private boolean hasMoreInitialized = false;
	/**
	 * Records which source started the running load-more; cleared when it finishes.
	 */
	private EventSource loadMoreSource = null;
	private Toast toast;
	private String defaultEmptyMessage;
	private String yearText;
    private String monthText;
    private String dayText;
    private String todayText;

	public QZonePullToRefreshListView(Context context) {
		// The base view is built on the adapter's context, while resources, the toast and the
		// empty view use the context passed in.
		super(CommonDataAdapter.getInstance().getContext());
		this.context = context;
		initView();
	}

	public QZonePullToRefreshListView(Context context, AttributeSet attrs) {
        super(CommonDataAdapter.getInstance().getContext(), attrs);
        this.context = context;
        initView();
    }

    public QZonePullToRefreshListView(Context context, PullToRefreshBase.Mode mode) {
        super(CommonDataAdapter.getInstance().getContext(), mode);
        this.context = context;
        initView();
    }
	
	private void initView() {
	    loadTexts();
		setPullAnimationEnabled(false);
        setShowIndicator(false);
        setPullDividerVisible(true);
        
        Drawable pullDownToRefreshDraw = context.getResources().getDrawable(R.drawable.qz_icon_refresh_down);
        Drawable releaseToRefreshDraw = context.getResources().getDrawable(R.drawable.qz_icon_refresh_up);
        Drawable refreshLoadingDraw = context.getResources().getDrawable(R.drawable.qz_icon_loading);
        setPullDrawable(pullDownToRefreshDraw, PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
        setReleaseDrawable(releaseToRefreshDraw, PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
        // 上拉时两张图片对调
        setPullDrawable(releaseToRefreshDraw, PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
        setReleaseDrawable(pullDownToRefreshDraw, PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
        setLoadingDrawable(refreshLoadingDraw, PullToRefreshBase.Mode.BOTH);
        
        // The text sizes are stored as integer resources and widened to float.
        float textSize = context.getResources().getInteger(R.integer.main_text_size);
        ColorStateList textColor = context.getResources().getColorStateList(R.color.text_sub);
        setTextSize(textSize, PullToRefreshBase.TextType.MAIN);
        setTextColor(textColor, PullToRefreshBase.TextType.MAIN);
        
        textSize = context.getResources().getInteger(R.integer.sub_text_size);
        textColor = context.getResources().getColorStateList(R.color.text_hint);
        setTextSize(textSize, PullToRefreshBase.TextType.SUB);
        setTextColor(textColor, PullToRefreshBase.TextType.SUB);
        
        String pull_down_to_refresh_label = context.getResources().getString(R.string.pull_refresh_pull_label);
        String release_to_refresh_labe = context.getResources().getString(R.string.pull_refresh_release_label);
        String refreshing_label = context.getResources().getString(R.string.pull_refresh_refreshing_label);
        setPullLabel(pull_down_to_refresh_label, PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
        setReleaseLabel(release_to_refresh_labe, PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
        setRefreshingLabel(refreshing_label, PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
        
        // One Toast is reused with its text replaced, so a new message replaces the one shown
        // instead of queueing behind it.
        toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
        
        footerView = new LoadMoreFooterView(this, context);
        // The footer is a footer row of the inner ListView, which lets the scroll handler find it
        // among the list's children.
        getRefreshableView().addFooterView(footerView);
        setDefaultEmptyMessage(context.getResources().getString(R.string.no_content));
	}
	
	private void loadTexts() {
	    lastRefreshTimeText = context.getResources().getString(R.string.last_refresh_time);
        yearText = context.getResources().getString(R.string.year);
        monthText = context.getResources().getString(R.string.month);
        dayText = context.getResources().getString(R.string.day);
        todayText = context.getResources().getString(R.string.today);
	}
	
	/**
	 * Zero means "now"; the time is kept so the label can be rebuilt later.
	 */
	private void setLastUpdateText(long time) {
		if (time == 0)
			time = System.currentTimeMillis();
		lastUpdateTime = time;
		setLastUpdatedLabel(lastRefreshTimeText + formatTime(time));
	}
	
	/**
	 * Compares the time against now: the same day gives todayText with the time, e.g. "9:05" with
	 * the minute padded; the same year gives month and day with their unit texts; any other year
	 * adds the year first.
	 */
	private String formatTime(long time) {
		Calendar c = calendarHolder.get();
		// The one Calendar is read twice, first for now and then for the given time, so now must
		// be captured first.
		c.setTimeInMillis(System.currentTimeMillis());
		int curYear = +(c.get(Calendar.YEAR));
		int curMonth = +(c.get(Calendar.MONTH)) + 1;
		int curDay = +(c.get(Calendar.DAY_OF_MONTH));
		c.setTimeInMillis(time);
		int year = +(c.get(Calendar.YEAR));
		int month = +(c.get(Calendar.MONTH)) + 1;
		int day = +(c.get(Calendar.DAY_OF_MONTH));
		int hour = +(c.get(Calendar.HOUR_OF_DAY));
		int minute = +(c.get(Calendar.MINUTE));
		if (curYear == year) {
		    if (curMonth == month && curDay == day) {
                return String.format("%s %d:%02d", todayText, hour, minute);
		    } else {
			    return String.format("%d%s%d%s %d:%02d", month, monthText, day, dayText, hour, minute);
		    }
		} else {
			return String.format("%d%s%d%s%d%s %d:%02d", year, yearText, month, monthText, day, dayText, hour, minute);
		}
	}

	/**
	 * Rebuilds the label from the stored time so the today/other-day wording is measured against
	 * the moment the pull starts.
	 */
	protected void onPullStart() {
		if (lastUpdateTime != 0) {
			setLastUpdateText(lastUpdateTime);
		}
	}

	@Override
	protected void onRefreshing() {
		super.onRefreshing();
		startFooterRefresh();
	}

	@Override
	protected void onRefreshComplete(boolean result) {
		super.onRefreshComplete(result);
		// Only a successful refresh stamps the current time; a failed one keeps the previous
		// label.
		if (result) {
			setLastUpdateText(0);
		}
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Unit texts are reloaded for the new configuration and the label is rebuilt with them.
		loadTexts();
		if (lastUpdateTime != 0) {
			setLastUpdateText(lastUpdateTime);
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The empty view is created once, on first attach; the colour, message and enabled flag
		// set before then are applied by updateEmptyView.
		if (emptyView == null) {
			emptyView = QZoneEmptyView.wrapView(context, this);
			updateEmptyView();
		}
	}
	
	/**
	 * Before attach only the flag is stored and is applied when the empty view is created.
	 */
	public void setEmptyEnabled(boolean enabled) {
		emptyEnabled = enabled;
		if (emptyView != null) {
			if (enabled) {
				setEmptyView(emptyView);
			} else {
				emptyView.setVisibility(View.GONE);
				setEmptyView(null);
			}
		}
	}
	
	public void setEmptyBackgroundColor(int color) {
		emptyBackgroundColor = color;
		if (emptyView != null)
			emptyView.setBackgroundColor(color);
	}
	
	public void setDefaultEmptyMessage(String message) {
		defaultEmptyMessage = message;
	}
	
	/**
	 * When the empty view is showing, the message goes into it, with the default used for null or
	 * empty text; otherwise only a non-empty message is toasted.
	 */
	private void setRefreshedMessage(String message) {
		if (emptyView != null && emptyView.getVisibility() == View.VISIBLE) {
			if (message == null || message.length() == 0)
				message = defaultEmptyMessage;
			emptyView.setMessage(message);
		} else if (message != null && message.length() > 0) {
			toast.setText(message);
			toast.show();
		}
	}
	
	@Override
	public void setRefreshComplete(boolean success) {
		finishRefresh(success, null);
	}
	
	public void finishRefresh(boolean success, String message) {
		finishRefreshWithLoading(success, true, message);
	}

	public void finishRefreshWithLoading(boolean success, boolean hasMore, String message) {
		// The base completion runs first, then the message, then the footer settles at 3 or 4 if
		// it accepts that state.
		super.setRefreshComplete(success);
		setRefreshedMessage(message);
		setLoadingComplete(hasMore);
	}
	
	private void updateEmptyView() {
		if (emptyView != null) {
			emptyView.setAutoSwitch(false);
			emptyView.setBackgroundColor(emptyBackgroundColor);
			emptyView.setMessage(defaultEmptyMessage);
			if (emptyEnabled)
				setEmptyView(emptyView);
		}
	}
	
	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		loadMoreListener = listener;
		// A non-null listener turns load-more on; passing null does not turn it off.
		if (listener != null)
			setLoadMoreEnabled(true);
	}
	
	public void setLoadMoreEnabled(boolean enabled) {
		// Acts only on a change: enabling puts the footer in state 3, disabling in state 0.
		if (loadMoreEnabled != enabled) {
			loadMoreEnabled = enabled;
			if (enabled) {
				footerView.setState(3);
			} else {
				footerView.setState(0);
			}
		}
	}
	
	public void setHasMoreInitially(boolean hasMore) {
		if (loadMoreEnabled && !hasMoreInitialized) {
			// The footer passes through state 0 before the target state, as in setHasMore.
			footerView.setState(0);
			footerView.setState(hasMore ? 3 : 4);
			hasMoreInitialized = true;
		}
	}
	
	public void setHasMore(boolean hasMore) {
		if (loadMoreEnabled) {
			footerView.setState(0);
			footerView.setState(hasMore ? 3 : 4);
		}
	}

    public void setHasMoreVisible(boolean visible) {
        if (loadMoreEnabled) {
            footerView.setMoreVisible(visible);
        }
    }

	/**
	 * Only a scroll coming to rest matters; fling and touch-scroll states do nothing.
	 */
	protected void onScrollStateChangedInternal(AbsListView view, int scrollState) {
		if (loadMoreEnabled) {
			ListView listView = getRefreshableView();
			if (listView == null)
				return;
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				// 最后一个可见的子视图是底部视图时自动加载更多
				int count = listView.getChildCount();
				View lastView = null;
				View v = null;
				// Scans from the bottom for the last child that is visible and has height, so
				// hidden or collapsed rows below the footer do not hide it.
				for (int i = count - 1; i >= 0; i--) {
					v = listView.getChildAt(i);
					if (v != null && v.getVisibility() == View.VISIBLE && v.getHeight() > 0) {
						lastView = v;
						break;
					}
				}
				if (lastView == footerView) {
					setLoadMore(EventSource.AUTO);
				}
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				break;
			}
		}
	}
	
	/**
	 * Runs only if the footer accepts state 2; a listener returning false vetoes the load, and
	 * with no listener it proceeds.
	 */
	final void setLoadMore(EventSource source) {
		if (loadMoreEnabled && footerView.canSetState(2)) {
			boolean reload = true;
			if (loadMoreListener != null)
				reload = loadMoreListener.onLoadMore(this, source);
			if (reload) {
				loadMoreSource = source;
				footerView.setState(2);
			}
		}
	}
	
	public void setLoadMoreComplete(boolean hasMore) {
		finishLoadMore(hasMore, null);
	}
	
	/**
	 * The listener is told before the footer changes; if the footer refuses the new state, nothing
	 * changes and loadMoreSource is kept.
	 */
	public void finishLoadMore(boolean hasMore, String message) {
		if (loadMoreEnabled) {
			int state = hasMore ? 3 : 4;
			if (footerView.canSetState(state)) {
				if (loadMoreListener != null)
					loadMoreListener.onLoadMoreComplete(this);
				footerView.setState(state);
				if (loadMoreSource == EventSource.MANUAL)
					setLoadMoreMessage(message);
				loadMoreSource = null;
			}
		}
	}
	
	private void startFooterRefresh() {
		if (loadMoreEnabled && footerView.canSetState(1)) {
			footerView.setState(1);
		}
	}
	
	/**
	 * Unlike finishLoadMore, no listener callback is made and loadMoreSource is kept.
	 */
	private void setLoadingComplete(boolean hasMore) {
		if (loadMoreEnabled) {
			int state = hasMore ? 3 : 4;
			if (footerView.canSetState(state))
				footerView.setState(state);
		}
	}
	
	/**
	 * These footer text setters apply even when load-more is disabled.
	 */
	public void setLoadMoreTextLoad(String text) {
		footerView.setLoadText(text);
	}

	public void setLoadMoreTextLoading(String text) {
		footerView.setLoadingText(text);
	}

	public void setLoadMoreTextNoMore(String text) {
		footerView.setNoMoreText(text);
	}
	
	private void setLoadMoreMessage(String message) {
		if (message != null && message.length() > 0) {
			toast.setText(message);
			toast.show();
		}
	}
}
