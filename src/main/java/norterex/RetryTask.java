package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Does the work a hook found in the background, then checks the hooks again on the UI thread.
 */
final class RetryTask implements Runnable {
	@NotNull private final ModelManager manager;
	@NotNull private final List<String> names;
	private final int iteration;
	@NotNull private final ModelHook hook;
	@NotNull private final Object work;
	@NotNull private final List filters;
	@NotNull private final List<ModelHook> hooks;

	/**
	 * @param remaining the hooks after {@code hook}
	 * @param hooks     all hooks, checked again afterwards
	 */
	RetryTask(@NotNull ModelManager manager, @NotNull List<String> names, int iteration, @NotNull ModelHook hook, @NotNull Model model, @NotNull Object work,
		@NotNull List<ModelHook> remaining, @NotNull List filters, @NotNull List<ModelHook> hooks) {
		this.manager = manager;
		this.names = names;
		this.iteration = iteration;
		this.hook = hook;
		this.work = work;
		this.filters = filters;
		this.hooks = hooks;
	}

	@Override
	public void run() {
		ModelManager.log.debug("updating " + names + ", round " + iteration);
		final Model updated = hook.process(work);
		manager.uiThread.invokeLater(window -> manager.applyFilters(updated, hooks, filters, iteration + 1));
	}
}
