/*
 * Wraps the manager's refresh so it can run as a Runnable; CancelToken.NONE means it cannot be
 * cancelled, and the callback builds the result it gets with null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A model refresh on the manager's serial executor; its result is published when ready.
 */
final class ScheduledRefresh implements Runnable {
	@NotNull private final ModelManager manager;
	@NotNull private final RefreshTarget target;
	@NotNull private final ParentWindow window;

	ScheduledRefresh(@NotNull ModelManager manager, @NotNull RefreshTarget target, @NotNull ParentWindow window) {
		this.manager = manager;
		this.target = target;
		this.window = window;
	}

	@Override
	public void run() {
		try {
			manager.runRefresh(target, CancelToken.NONE, window, result -> result.build(null));
		}
		catch (DiffException e) {
			// A DiffException is only logged, not rethrown.
			ModelManager.log.error("refresh " + target + " failed: " + e.getMessage());
		}
	}
}
