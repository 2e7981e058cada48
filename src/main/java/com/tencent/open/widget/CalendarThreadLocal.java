package com.tencent.open.widget;

import java.util.Calendar;

/**
 * A Calendar for each thread that formats a list's refresh times.
 */
public class CalendarThreadLocal extends ThreadLocal<Calendar> {

	public CalendarThreadLocal(QZonePullToRefreshListView listView) {
	}

	@Override
	protected Calendar initialValue() {
		// Each thread gets its own Calendar, since one Calendar must not be shared between
		// threads.
		return Calendar.getInstance();
	}
}
