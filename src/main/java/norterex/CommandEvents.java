package norterex;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

/**
 * The Git commands that the window runs on repositories: who listens is told when one has finished,
 * and a command's messages go to the window that was provided last.
 */
public final class CommandEvents {

	private final List<Supplier<ParentWindow>> windows = new CopyOnWriteArrayList<>();
	private final List<Consumer<RepositoryTarget>> listeners = new CopyOnWriteArrayList<>();

	/** @return removes the provider */
	@NotNull
	public Runnable addWindowProvider(@NotNull Supplier<ParentWindow> provider) {
		windows.add(provider);
		return () -> windows.remove(provider);
	}

	/** @return removes the listener */
	@NotNull
	public Runnable addCommandListener(@NotNull Consumer<RepositoryTarget> listener) {
		listeners.add(listener);
		return () -> listeners.remove(listener);
	}

	@NotNull
	public ParentWindow getWindow(@NotNull ParentWindow fallback) {
		return windows.isEmpty() ? fallback : windows.getLast().get();
	}

	/** Tells the listeners, on the UI thread, that a command on the target has finished. */
	public void commandFinished(@NotNull RepositoryTarget target) {
		listeners.forEach(listener -> listener.accept(target));
	}
}
