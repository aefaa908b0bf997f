/*
 * Keeps one shared source of session lists for its subscribers and forwards each new list to them.
 * The first subscribe builds the source through the factory, handing it a callback that passes
 * every list to the executor, which then calls deliver. Subscribing, reloading, closing,
 * delivering and ending a subscription each run threadGuard first. Ending the last subscription
 * leaves the source open: isEvictable reports it, and close shuts the source down.
 */
package norterex;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.function.Consumer;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The process list of one repository or worktree for its subscribers: followed while someone
 * subscribes, delivered on the executor.
 */
public final class SessionStore {

	@NotNull
	private final Function<Consumer<List<SessionItem>>, SessionFactory.Source> factory;
	@NotNull
	private final Executor executor;
	@NotNull
	private final Runnable threadGuard;
	private final List<Consumer<List<SessionItem>>> subscribers = new CopyOnWriteArrayList<>();
	@Nullable
	private SessionFactory.Source source;
	@NotNull
	private List<SessionItem> items = List.of();
	private boolean closed;

	/**
	 * @param agents unused: the factory reads the stored processes
	 */
	public SessionStore(@NotNull Function<Consumer<List<SessionItem>>, SessionFactory.Source> factory, @NotNull AgentRegistry agents,
	                    @NotNull Executor executor, @NotNull Runnable threadGuard) {
		this.factory = factory;
		this.executor = executor;
		this.threadGuard = threadGuard;
	}

	/**
	 * @return ends the subscription
	 */
	@NotNull
	public Runnable subscribe(@NotNull Consumer<List<SessionItem>> subscriber) {
		threadGuard.run();
		subscribers.add(subscriber);
		if (source == null && !closed) {
			// The source is built at most once, and never after close. The callback does not
			// deliver directly but goes through the executor.
			source = factory.apply(list -> executor.execute(() -> deliver(list)));
		}
		// Even the first subscriber starts a reload. If the reload gives a list equal to the last
		// one delivered, nothing is sent, so a later subscriber hears only of lists that differ
		// from it.
		reload();
		return () -> {
			threadGuard.run();
			subscribers.remove(subscriber);
		};
	}

	public void reload() {
		threadGuard.run();
		if (source != null && !closed) {
			source.reload();
		}
	}

	/**
	 * @return whether nobody follows the list any more
	 */
	public boolean isEvictable() {
		return subscribers.isEmpty();
	}

	public void close() {
		threadGuard.run();
		// The flag is set before the source closes, so lists still on their way through the
		// executor are dropped in deliver.
		closed = true;
		if (source != null) {
			source.close();
			source = null;
		}
		subscribers.clear();
	}

	private void deliver(@NotNull List<SessionItem> list) {
		threadGuard.run();
		// Equal lists are dropped, so subscribers are called only when the content differs from
		// the last list delivered.
		if (closed || list.equals(items)) {
			return;
		}
		items = list;
		for (Consumer<List<SessionItem>> subscriber : subscribers) {
			subscriber.accept(list);
		}
	}
}
