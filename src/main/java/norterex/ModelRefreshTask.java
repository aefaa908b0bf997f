/*
 * Hands the refresh target to the model manager along with the UI thread's parent window. The
 * window is looked up each time the task runs, not when the task is built.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Starts a requested model refresh.
 */
final class ModelRefreshTask implements Runnable {
	@NotNull private final ModelManager manager;
	@NotNull private final UiThread uiThread;
	@NotNull private final RefreshTarget target;

	ModelRefreshTask(@NotNull ModelManager manager, @NotNull UiThread uiThread, @NotNull RefreshTarget target) {
		this.manager = manager;
		this.uiThread = uiThread;
		this.target = target;
	}

	@Override
	public void run() {
		manager.scheduleRefresh(target, uiThread.getParentWindow());
	}
}
