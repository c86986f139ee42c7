/* Stand-in for Fabric API's Event: keeps the registered listeners; the invoker calls them all. */
package net.fabricmc.fabric.api.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class Event<T> {
	protected final List<T> listeners = new CopyOnWriteArrayList<>();

	public void register(T listener) {
		listeners.add(listener);
	}

	public abstract T invoker();
}
