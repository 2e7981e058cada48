/*
 * Keeps a list of observers for each event id and calls them with itself as sender. Adding and
 * removing are synchronized on the instance; notify copies the list under that lock and calls the
 * observers outside it, so an observer may add or remove listeners while it is being notified.
 */
package com.tencent.open.component.utils.observers;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps observers per event id and notifies them with itself as sender.
 */
public class SimpleObservable {

	private final SparseArray<List<Observer>> mListeners = new SparseArray<List<Observer>>();

	public synchronized void addListener(Observer observer, int eventId) {
		List<Observer> observers = mListeners.get(eventId);
		if (observers == null) {
			observers = new ArrayList<Observer>();
			mListeners.put(eventId, observers);
		}
		// An observer added twice for one event is kept once, so it hears each event once.
		if (!observers.contains(observer)) {
			observers.add(observer);
		}
	}

	public synchronized void removeListener(Observer observer, int eventId) {
		List<Observer> observers = mListeners.get(eventId);
		if (observers != null) {
			observers.remove(observer);
		}
	}

	/** Hands the arguments, unchanged, to every observer of the event. */
	protected void notify(int eventId, Object... args) {
		List<Observer> observers;
		synchronized (this) {
			List<Observer> registered = mListeners.get(eventId);
			observers = registered == null ? new ArrayList<Observer>() : new ArrayList<Observer>(registered);
		}
		for (Observer observer : observers) {
			observer.onNotify(this, eventId, args);
		}
	}
}
