package norterex;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Runs the last of quickly scheduled loads after a short pause: its work in the background, its
 * result on the UI thread, and reports busy meanwhile. A newer schedule or a cancel drops the
 * older load.
 */
public final class Debouncer {
	static final int DELAY_MS = 100;

	@NotNull private final BooleanSupplier disposed;
	@NotNull private final Consumer<Boolean> busy;
	@NotNull private final ContextAdapter context;
	private int generation;

	/**
	 * @param settings the view's settings; the loads read them when they are made
	 */
	public Debouncer(@NotNull BooleanSupplier disposed, @NotNull Consumer<Boolean> busy, @NotNull ViewSettings settings, @NotNull ContextAdapter context) {
		this.disposed = disposed;
		this.busy = busy;
		this.context = context;
	}

	public void schedule(@NotNull CommitFilesLoadTask task) {
		final int scheduled = ++generation;
		busy.accept(true);
		context.runLater(DELAY_MS, () -> {
			if (scheduled != generation || disposed.getAsBoolean()) {
				return;
			}
			context.runInBackground(() -> {
				final String error = task.load();
				context.runOnUi(() -> {
					if (scheduled == generation && !disposed.getAsBoolean()) {
						busy.accept(false);
						task.apply(error);
					}
				});
			});
		});
	}

	public void cancel() {
		generation++;
		if (!disposed.getAsBoolean()) {
			busy.accept(false);
		}
	}
}
