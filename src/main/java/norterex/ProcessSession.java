package norterex;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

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
	private long lastTimestamp;
	private boolean finished;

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
	 * Called for each line on standard output after it was added to the entries.
	 */
	protected abstract void onOutput(@NotNull String line) throws IOException;

	protected void startReading() {
		final Thread errors = read(process.getErrorStream(), OutputChannel.STDERR);
		final Thread output = read(process.getInputStream(), OutputChannel.STDOUT);
		final Thread waiter = new Thread(() -> {
			try {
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
		synchronized (this) {
			if (finished) {
				return;
			}
			finished = true;
		}
		if (error == null) {
			listener.onResult(new AgentRunResult(this));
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
				}
			}
			catch (IOException e) {
				add(OutputChannel.STDERR, String.valueOf(e.getMessage()));
				finish(e.getMessage() != null ? e.getMessage() : e.toString());
				process.destroy();
			}
		}, "agent-" + channel.name().toLowerCase());
		thread.setDaemon(true);
		thread.start();
		return thread;
	}

	private synchronized void add(@NotNull OutputChannel channel, @NotNull String line) {
		// strictly increasing, so that a reader can tell new lines by their time
		lastTimestamp = Math.max(System.currentTimeMillis(), lastTimestamp + 1);
		entries.add(new TranscriptItem(channel, line, lastTimestamp));
	}
}
