// Stand-in for the host app's event bus: one event, from a named source, with its kind and data.
package com.tencent.component.utils.event;

public class Event {

	public static class Source {
		private final String mName;

		Source(String name) {
			mName = name;
		}

		public String getName() {
			return mName;
		}

		@Override
		public String toString() {
			return mName;
		}
	}

	public final Source source;
	public final int what;
	public final Object params;

	Event(String source, int what, Object params) {
		this.source = new Source(source);
		this.what = what;
		this.params = params;
	}
}
