package norterex;

import java.util.ArrayDeque;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A conversation (or an agent's composer) in memory: the state shown, the updater that works out
 * the next one, the prompts sent to it, and its listeners. Changes run one after the other on the
 * thread of its guard.
 */
public final class SessionState {

	/**
	 * The prompts and steering texts sent to the conversation, newest first.
	 */
	public static final class History {
		@NotNull
		private final List<String> messages;

		private History(@NotNull List<String> messages) {
			this.messages = List.copyOf(messages);
		}

		@NotNull
		public List<String> getMessages() {
			return messages;
		}
	}

	@NotNull
	private final Runnable threadGuard;
	@Nullable
	private final SessionKey key;
	@Nullable
	private String sessionId;
	@NotNull
	private PromptNode node = new PromptNode();
	@NotNull
	private final StateUpdater updater = new StateUpdater(node);
	@NotNull
	private History history = new History(List.of());
	private final List<Runnable> listeners = new CopyOnWriteArrayList<>();
	private final ArrayDeque<Supplier<UpdateResult>> queue = new ArrayDeque<>();
	private boolean loading;
	private boolean draining;
	private boolean disposed;

	/**
	 * @param sessionId the conversation (session) it follows; {@code null} for a composer
	 */
	public SessionState(@NotNull Runnable threadGuard, @Nullable SessionKey key, @Nullable String sessionId) {
		this.threadGuard = threadGuard;
		this.key = key;
		this.sessionId = sessionId;
	}

	@NotNull
	public PromptNode getNode() {
		return node;
	}

	@NotNull
	public StateUpdater getUpdater() {
		return updater;
	}

	@Nullable
	public SessionKey getKey() {
		return key;
	}

	@Nullable
	public String getSessionId() {
		return sessionId;
	}

	@NotNull
	public History getHistory() {
		return history;
	}

	public void setMessages(@NotNull List<String> messages) {
		threadGuard.run();
		history = new History(messages);
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	/**
	 * Shows the result's state, and tells the listeners when it has changed.
	 */
	@NotNull
	public UpdateResult applyResult(@NotNull UpdateResult result) {
		threadGuard.run();
		node = result.getSnapshot();
		if (result.isChanged() && !disposed) {
			listeners.forEach(Runnable::run);
		}
		return result;
	}

	/**
	 * Runs the change now, or after the one that is running.
	 */
	public void enqueue(@NotNull Supplier<UpdateResult> change) {
		threadGuard.run();
		queue.add(change);
		if (draining) {
			return;
		}
		draining = true;
		try {
			while (!queue.isEmpty()) {
				queue.poll().get();
			}
		}
		finally {
			draining = false;
		}
	}

	/**
	 * Makes the state follow another conversation (or none), with the model it ran with.
	 */
	public void reset(@Nullable String sessionId, @Nullable String model) {
		threadGuard.run();
		this.sessionId = sessionId;
		updater.reset(sessionId, model);
	}

	public void dispose() {
		disposed = true;
		listeners.clear();
	}

	public void addListener(@NotNull Runnable listener) {
		listeners.add(listener);
	}

	/**
	 * Hands the state shown to the consumer now and after each change.
	 *
	 * @return ends the subscription
	 */
	@NotNull
	public Runnable subscribe(@NotNull Consumer<PromptNode> consumer) {
		final Runnable listener = () -> consumer.accept(node);
		listeners.add(listener);
		listener.run();
		return () -> listeners.remove(listener);
	}

	/**
	 * @return whether it is loading or in the middle of a change
	 */
	public boolean isBusy() {
		return loading || draining;
	}
}
