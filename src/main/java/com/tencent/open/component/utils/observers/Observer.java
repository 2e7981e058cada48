package com.tencent.open.component.utils.observers;

/**
 * Listens to a {@link SimpleObservable} for the events it registered for.
 */
public interface Observer {

	/**
	 * sender is the observable itself; args come just as notify was given them.
	 */
	void onNotify(Object sender, int eventId, Object... args);
}
