// Stand-in for the host app's event bus, through which the host posts events such as "login" and
// "unreadCount" to the observers that registered for their source and kind.
package com.tencent.component.utils.event;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class EventCenter {

	public static final EventCenter instance = new EventCenter();

	private static class Registration {
		final Object observer;
		final String source;
		final int[] whats;
		final boolean onMainThread;

		Registration(Object observer, String source, int[] whats, boolean onMainThread) {
			this.observer = observer;
			this.source = source;
			this.whats = whats;
			this.onMainThread = onMainThread;
		}
	}

	private final List<Registration> mRegistrations = new ArrayList<Registration>();
	private final Handler mMain = new Handler(Looper.getMainLooper());

	public static EventCenter getInstance() {
		return instance;
	}

	/** The observer gets the source's events of those kinds on the thread that posts them. */
	public synchronized void addObserver(IObserver.post observer, String source, int[] whats) {
		mRegistrations.add(new Registration(observer, source, whats, false));
	}

	/** The observer gets the source's events of those kinds on the main thread. */
	public synchronized void addUIObserver(IObserver.main observer, String source, int[] whats) {
		mRegistrations.add(new Registration(observer, source, whats, true));
	}

	public synchronized void removeObserver(Object observer) {
		for (int i = mRegistrations.size() - 1; i >= 0; i--) {
			if (mRegistrations.get(i).observer == observer) {
				mRegistrations.remove(i);
			}
		}
	}

	/** Posts an event, as the host does. */
	public void post(String source, int what, Object params) {
		final Event event = new Event(source, what, params);
		List<Registration> registrations;
		synchronized (this) {
			registrations = new ArrayList<Registration>(mRegistrations);
		}
		for (final Registration registration : registrations) {
			if (!registration.source.equals(source) || !contains(registration.whats, what)) {
				continue;
			}
			if (registration.onMainThread) {
				mMain.post(new Runnable() {
					@Override
					public void run() {
						((IObserver.main) registration.observer).onEventMainThread(event);
					}
				});
			} else {
				((IObserver.post) registration.observer).onEventPostThread(event);
			}
		}
	}

	private static boolean contains(int[] whats, int what) {
		for (int w : whats) {
			if (w == what) {
				return true;
			}
		}
		return false;
	}
}
