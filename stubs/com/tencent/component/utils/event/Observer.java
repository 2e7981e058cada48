// Stand-in for the host app's event bus: an observer of every kind.
package com.tencent.component.utils.event;

public interface Observer extends IObserver.post, IObserver.main, IObserver.async, IObserver.background {
}
