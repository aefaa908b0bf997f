package norterex;

import java.time.Clock;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Makes the process list of a repository or worktree: its live agent sessions, newest first, told
 * again when a run starts, ends, or stored processes change.
 */
public final class SessionFactory {

	@NotNull
	private final EventBus eventBus;
	@NotNull
	private final StateRegistry stateRegistry;

	/**
	 * @param clock unused: the rows carry the start times of their runs
	 */
	public SessionFactory(@NotNull EventBus eventBus, @NotNull Clock clock, @NotNull StateRegistry stateRegistry) {
		this.eventBus = eventBus;
		this.stateRegistry = stateRegistry;
	}

	/**
	 * A process list being followed.
	 */
	public final class Source {
		@NotNull
		private final SessionKey key;
		@NotNull
		private final Consumer<List<SessionItem>> callback;
		@NotNull
		private final Runnable subscription;
		private final Runnable reloader = this::reload;

		private Source(@NotNull SessionKey key, @NotNull Consumer<List<SessionItem>> callback) {
			this.key = key;
			this.callback = callback;
			subscription = eventBus.subscribe(event -> {
				if (event.getKind() != EventKind.OUTPUT && key.matches(event.getPayload())) {
					reload();
				}
			});
			stateRegistry.addListener(reloader);
		}

		public void reload() {
			final List<AgentSessionItem> items = new ArrayList<>();
			for (AgentSession session : eventBus.getSessions()) {
				final TranscriptSnapshot transcript = session.getTranscript();
				if (key.matches(transcript)) {
					items.add(new AgentSessionItem(transcript.getSessionId(), transcript.getStartedAt(), transcript.getTitle(), transcript.getStatus(),
					                               false, false, List.of()));
				}
			}
			callback.accept(List.copyOf(AgentProcessModel.sortAndLimit(items, items.size())));
		}

		public void close() {
			subscription.run();
			stateRegistry.removeListener(reloader);
		}
	}

	@NotNull
	public Source create(@NotNull SessionKey key, @NotNull Consumer<List<SessionItem>> callback) {
		return new Source(key, callback);
	}
}
