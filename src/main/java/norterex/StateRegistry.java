/*
 * Keeps a list of callbacks and runs each in turn when fire is called; the copy-on-write list lets
 * listeners be added or removed even while a fire is running through them.
 */
package norterex;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;

/**
 * Tells its listeners that stored agent processes have changed.
 */
public final class StateRegistry {

	private final List<Runnable> listeners = new CopyOnWriteArrayList<>();

	public void addListener(@NotNull Runnable listener) {
		listeners.add(listener);
	}

	public void removeListener(@NotNull Runnable listener) {
		listeners.remove(listener);
	}

	public void fire() {
		for (Runnable listener : listeners) {
			listener.run();
		}
	}
}
