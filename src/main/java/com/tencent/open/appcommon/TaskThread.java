package com.tencent.open.appcommon;

import com.tencent.open.appstore.RecentAppHelper;
import com.tencent.open.base.LogUtility;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the app centre's background tasks, by id, one after another on one worker thread; a task
 * already waiting is not queued again.
 */
public class TaskThread {

	/** Fetches the recent apps from the server. */
	public static final int TASK_RECENT_APPS = 11;

	private static TaskThread sInstance;

	private final ExecutorService mWorker = Executors.newSingleThreadExecutor();
	/** The tasks queued and not started yet: asked for again meanwhile, they are not queued twice. */
	private final Set<Integer> mWaiting = Collections.synchronizedSet(new HashSet<Integer>());

	public static synchronized TaskThread getInstance() {
		if (sInstance == null) {
			sInstance = new TaskThread();
		}
		return sInstance;
	}

	public void addTask(final int task) {
		// add returns false when the id is already waiting, so a repeated request is dropped.
		if (!mWaiting.add(task)) {
			return;
		}
		mWorker.execute(new Runnable() {
			@Override
			public void run() {
				// Cleared before the work starts, so a request made while it runs queues one more
				// run.
				mWaiting.remove(task);
				// Any other id only clears its waiting mark.
				if (task == TASK_RECENT_APPS) {
					CountDownLatch done = new CountDownLatch(1);
					RecentAppHelper.getInstance().getRecentAppFromServer(done);
					try {
						// Holds the single worker until the fetch counts the latch down, so later
						// tasks start only after it.
						done.await();
					} catch (InterruptedException e) {
						LogUtility.e("TaskThread", "task " + task + " interrupted", e);
					}
				}
			}
		});
	}
}
