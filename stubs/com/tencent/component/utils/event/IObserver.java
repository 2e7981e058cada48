// Stand-in for the host app's event bus: the kinds of observer, by the thread an event reaches them on.
package com.tencent.component.utils.event;

public interface IObserver {

	/** Gets events on the thread that posts them. */
	interface post {
		void onEventPostThread(Event event);
	}

	/** Gets events on the main thread. */
	interface main {
		void onEventMainThread(Event event);
	}

	interface async {
		void onEventAsync(Event event);
	}

	interface background {
		void onEventBackgroundThread(Event event);
	}
}
