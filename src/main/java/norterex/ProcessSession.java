/*
 * Runs one agent process and collects its output as a transcript. The constructor starts the
 * process, and a subclass then calls startReading: standard error and standard output are read on
 * two daemon threads, and each line is added with a strictly increasing timestamp, passed to
 * onOutput when it comes from standard output, and followed by a run of the registered listeners.
 * A waiter thread joins both readers before it takes the exit code. finish records the end only
 * once, whether the exit, a read failure or a subclass reports it. Entries and the conversation
 * fields are guarded by the object's lock.
 */
package norterex;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An agent session over one process: keeps every line the process writes and tells the listener once
 * how the run ended.
 */
abstract class ProcessSession implements AgentSession {

	@NotNull
	protected final Process process;
	@NotNull
	private final AgentRunListener listener;
	private final List<TranscriptItem> entries = new ArrayList<>();
	private final List<Runnable> listeners = new CopyOnWriteArrayList<>();
	private long lastTimestamp;
	private boolean finished;
	/**
	 * Index of the first entry getTranscript shows; earlier entries stay in getEntries and in
	 * describeExit.
	 */
	private int cleared;
	private final long startedAt = System.currentTimeMillis();
	private volatile long finishedAt;
	@Nullable
	private volatile String error;
	@Nullable
	private Object owner;
	@NotNull
	private String sessionId = "";
	@Nullable
	private AgentType type;
	@NotNull
	private TranscriptView history = new TranscriptView("", List.of(), false);
	@NotNull
	private ModelSettings settings = new ModelSettings(null, null, null, null);
	@Nullable
	private String title;

	ProcessSession(@NotNull PreparedLaunch launch, @NotNull AgentRunListener listener) throws IOException {
		this.process = launch.start();
		this.listener = listener;
	}

	@NotNull
	@Override
	public synchronized List<TranscriptItem> getEntries() {
		return List.copyOf(entries);
	}

	/**
	 * Makes the run a turn of a conversation.
	 */
	synchronized void attach(@NotNull Object owner, @NotNull String sessionId, @NotNull AgentType type, @NotNull TranscriptView history,
	                         @NotNull ModelSettings settings, @NotNull String title) {
		this.owner = owner;
		this.sessionId = sessionId;
		this.type = type;
		this.history = new TranscriptView(sessionId, history.getEntries(), false);
		this.settings = settings;
		this.title = title;
	}

	@NotNull
	@Override
	public synchronized TranscriptSnapshot getTranscript() {
		// Only entries from the cleared index on are shown, and the type is only ever set by
		// attach.
		return new TranscriptSnapshot(sessionId, Checks.notNull(type), owner, history, entries.subList(cleared, entries.size()), settings, title,
		                              startedAt, finishedAt, error, null, getThreadId());
	}

	@Override
	public void addOutput(@NotNull Runnable listener) {
		listeners.add(listener);
	}

	@Override
	public synchronized void clear() {
		// Example: with 12 entries, clear sets cleared to 12, so the next transcript shows no
		// lines while getEntries still returns all 12.
		cleared = entries.size();
	}

	@Nullable
	@Override
	public synchronized Object getOwner() {
		return owner;
	}

	@NotNull
	@Override
	public CompletableFuture<?> steer(@NotNull String text) {
		return CompletableFuture.failedFuture(new IllegalStateException("This agent cannot be steered while it runs."));
	}

	@Override
	public void stop() {
		process.destroy();
	}

	/**
	 * @return the agent's own thread of the conversation, if it has one
	 */
	@Nullable
	public String getThreadId() {
		return null;
	}

	/**
	 * Called for each line on standard output after it was added to the entries.
	 */
	protected abstract void onOutput(@NotNull String line) throws IOException;

	protected void startReading() {
		final Thread errors = read(process.getErrorStream(), OutputChannel.STDERR);
		final Thread output = read(process.getInputStream(), OutputChannel.STDOUT);
		final Thread waiter = new Thread(() -> {
			try {
				// Both readers end first, so every stderr line is already in the entries when
				// describeExit scans them.
				output.join();
				errors.join();
				final int exitCode = process.waitFor();
				finish(exitCode == 0 ? null : describeExit(exitCode));
			}
			catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}, "agent-wait");
		waiter.setDaemon(true);
		waiter.start();
	}

	@NotNull
	protected String describeExit(int exitCode) {
		String lastError = null;
		// Keeps the last non-blank stderr line; for example, exit code 2 after stderr lines "x"
		// and "" gives "Agent exited with code 2: x".
		for (TranscriptItem item : getEntries()) {
			if (item.getChannel() == OutputChannel.STDERR && !item.getText().isBlank()) {
				lastError = item.getText();
			}
		}
		return "Agent exited with code " + exitCode + (lastError != null ? ": " + lastError : ".");
	}

	/**
	 * Reports the end of the run once: {@code null} for success, else the error message.
	 */
	protected final void finish(@Nullable String error) {
		// The check and the set happen under the lock, so when the waiter and a reader call finish
		// at the same time, only one of them reports; listeners are told outside the lock.
		synchronized (this) {
			if (finished) {
				return;
			}
			finished = true;
			this.error = error;
			finishedAt = System.currentTimeMillis();
		}
		notifyListeners();
		if (error == null) {
			listener.onResult(new AgentRunResult(this, false));
		}
		else {
			listener.onError(error);
		}
	}

	@NotNull
	private Thread read(@NotNull InputStream stream, @NotNull OutputChannel channel) {
		final Thread thread = new Thread(() -> {
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
				for (String line; (line = reader.readLine()) != null; ) {
					add(channel, line);
					if (channel == OutputChannel.STDOUT) {
						onOutput(line);
					}
					notifyListeners();
				}
			}
			catch (IOException e) {
				// A read failure becomes a stderr entry, ends the run with its message and kills
				// the process; the waiter's later finish is then ignored.
				add(OutputChannel.STDERR, String.valueOf(e.getMessage()));
				finish(e.getMessage() != null ? e.getMessage() : e.toString());
				process.destroy();
			}
		}, "agent-" + channel.name().toLowerCase());
		thread.setDaemon(true);
		thread.start();
		return thread;
	}

	private void notifyListeners() {
		for (Runnable listener : listeners) {
			listener.run();
		}
	}

	private synchronized void add(@NotNull OutputChannel channel, @NotNull String line) {
		// strictly increasing, so that a reader can tell new lines by their time
		lastTimestamp = Math.max(System.currentTimeMillis(), lastTimestamp + 1);
		entries.add(new TranscriptItem(channel, line, lastTimestamp));
	}
}
