/*
 * Reads a stored process on a new daemon thread and passes a ProcessLoadResult to the consumer.
 * The worktree, or the repository when there is none, locates the Git folder. With no Git folder
 * or no stored file, the consumer gets no load, an empty resume result and, after a read failure,
 * the exception message, all through the executor. Otherwise the saved resume context is loaded
 * for the agent type the process ran with, and the consumer gets the load together with that
 * context.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Path;
import java.time.Clock;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Loads a stored agent process with its saved conversation context in the background.
 */
public final class ProcessLoader {

	private static final ActionLog LOG = Resources.getLogger("norterex.agent.conversations");

	@NotNull
	private final SnapshotLoader snapshots;
	@NotNull
	private final Clock clock;
	@NotNull
	private final ProcessStore store;
	@NotNull
	private final Executor executor;

	public ProcessLoader(@NotNull SnapshotLoader snapshots, @NotNull Clock clock, @NotNull ProcessStore store, @NotNull Executor executor) {
		this.snapshots = snapshots;
		this.clock = clock;
		this.store = store;
		this.executor = executor;
	}

	/**
	 * @param sessionId the conversation of the stored process
	 */
	public void load(@NotNull AgentPrompt prompt, @NotNull String sessionId, @NotNull Consumer<ProcessLoadResult> consumer) {
		final Path worktree = prompt.getWorktree() != null ? prompt.getWorktree() : prompt.getRepository();
		final Thread thread = new Thread(() -> {
			final long start = clock.millis();
			StoredLoad load = null;
			String error = null;
			try {
				final Path gitDir = SnapshotLoader.gitDir(worktree);
				load = gitDir != null ? store.load(gitDir, sessionId) : null;
			}
			catch (IOException e) {
				error = e.getMessage();
			}
			// Logged on every path, failures included, with the time taken from the injected
			// clock.
			LOG.debug("loaded process " + sessionId + " in " + (clock.millis() - start) + " ms");
			// Copied into final locals so that the lambdas below can capture them.
			final StoredLoad loaded = load;
			final String message = error;
			if (loaded == null) {
				executor.execute(() -> consumer.accept(new ProcessLoadResult(null, new ResumeResult(null, List.of()), message)));
				return;
			}
			snapshots.loadResumeContext(new SessionKey(prompt.getRepository(), worktree), sessionId,
			                            loaded.getExtra().getPrompt().getType().getName(), executor,
			                            result -> consumer.accept(new ProcessLoadResult(loaded, result, null)));
		}, "norterex-process-load");
		thread.setDaemon(true);
		thread.start();
	}
}
