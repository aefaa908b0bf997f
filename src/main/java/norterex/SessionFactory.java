/*
 * Each Source follows one repository or worktree. It reloads on every state registry change and on
 * each event bus event other than output that belongs to its key. A reload collects the matching
 * live sessions on the calling thread. A new daemon thread then adds the stored processes and
 * delivers the list, unless a newer reload or close has bumped the generation since.
 */
package norterex;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Clock;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Makes the process list of a repository or worktree: its live agent sessions, newest first, then
 * its stored processes (read in the background), told again when a run starts, ends, or stored
 * processes change.
 */
public final class SessionFactory {

	private static final ActionLog LOG = Resources.getLogger("norterex.agent.conversations");

	@NotNull
	private final EventBus eventBus;
	@NotNull
	private final StateRegistry stateRegistry;
	@NotNull
	private final ProcessStore processStore;

	/**
	 * @param clock unused: the rows carry the start times of their runs
	 */
	public SessionFactory(@NotNull EventBus eventBus, @NotNull Clock clock, @NotNull StateRegistry stateRegistry,
	                      @NotNull ProcessStore processStore) {
		this.eventBus = eventBus;
		this.stateRegistry = stateRegistry;
		this.processStore = processStore;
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
		/**
		 * Held in a field so that close removes the same instance addListener got; two separate
		 * this::reload expressions give distinct objects.
		 */
		private final Runnable reloader = this::reload;
		/**
		 * Bumped by each reload and by close; a background read delivers only if the value is
		 * still the one it started with.
		 */
		private final AtomicInteger generation = new AtomicInteger();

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
			// Taken before the thread starts, so any later reload makes this read stale.
			final int current = generation.incrementAndGet();
			final Thread thread = new Thread(() -> {
				addStored(items);
				if (generation.get() == current) {
					// Delivered on the background thread as an unmodifiable copy.
					callback.accept(List.copyOf(AgentProcessModel.sortAndLimit(items, items.size())));
				}
			}, "norterex-process-list");
			thread.setDaemon(true);
			thread.start();
		}

		private void addStored(@NotNull List<AgentSessionItem> items) {
			// Stored processes are read from the agent root of the worktree's git dir when a
			// worktree is set, else from the repository's.
			final Path gitDir = SnapshotLoader.gitDir(key.getWorktree() != null ? key.getWorktree() : key.getRepository());
			final Path root = gitDir != null ? AgentPaths.getAgentRoot(gitDir) : null;
			// With no git dir or no agent folder, no stored rows are added, but the live rows are
			// still delivered.
			if (root == null || !Files.isDirectory(root)) {
				return;
			}
			try (DirectoryStream<Path> folders = Files.newDirectoryStream(root)) {
				for (Path folder : folders) {
					final String sessionId;
					try {
						// Folder names are file-safe forms of session ids; a name that does not
						// parse is skipped.
						sessionId = FileSafeIds.fromFileSafeId(folder.getFileName().toString()).toString();
					}
					catch (IllegalArgumentException e) {
						continue;
					}
					try {
						// A session already in the list hides its stored copy, so that copy is not
						// loaded; a null load adds no row.
						final StoredLoad load = items.stream().anyMatch(item -> item.getSessionId().equals(sessionId)) ? null : processStore.load(gitDir, sessionId);
						if (load != null) {
							// Stored rows always show as finished, with the stored time and name.
							items.add(new AgentSessionItem(sessionId, load.getTime(), load.getName(), SessionRunState.FINISHED, false, true, List.of()));
						}
					}
					catch (IOException e) {
						LOG.warn("cannot list the stored process " + sessionId + ": " + e.getMessage());
					}
				}
			}
			catch (IOException e) {
				// A failed listing keeps the rows added so far.
				LOG.warn("cannot list the stored processes in " + root + ": " + e.getMessage());
			}
		}

		public void close() {
			subscription.run();
			stateRegistry.removeListener(reloader);
			// a list still being read is not delivered
			generation.incrementAndGet();
		}
	}

	@NotNull
	public Source create(@NotNull SessionKey key, @NotNull Consumer<List<SessionItem>> callback) {
		return new Source(key, callback);
	}
}
