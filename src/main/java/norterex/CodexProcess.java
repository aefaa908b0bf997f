/*
 * Drives one Codex app-server run over the child process's stdin and stdout. The constructor sends
 * initialize, and onResponse matches each handshake reply by its fixed id and sends the next step:
 * initialized plus thread/resume or thread/start, then turn/start with the prompt, whose reply
 * supplies the turn id. steer and stop go through call, which numbers later requests from a
 * counter and parks a future in pending until onOutput routes the matching result or error back. A
 * turn/completed notification finishes the session, fails the turn id and any pending futures, and
 * closes stdin.
 */
package norterex;

import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A Codex run over {@code codex app-server --stdio}: JSON-RPC messages, one per line, without the
 * "jsonrpc" member. Starts or resumes the thread, starts one turn with the prompt, and ends when the
 * turn has completed. While the turn runs, text can be added to it (turn/steer) and it can be
 * interrupted (turn/interrupt).
 */
public final class CodexProcess extends ProcessSession {

	/**
	 * Fixed ids for the three handshake requests; their replies are never in pending and are
	 * handled by onResponse.
	 */
	private static final int INITIALIZE = 1;
	private static final int THREAD = 2;
	private static final int TURN = 3;

	@NotNull
	private final CodexSessionOptions options;
	@Nullable
	private final Path repositoryGitDir;
	@NotNull
	private final Writer stdin;
	/**
	 * Set when the thread/start or thread/resume reply is handled and read by steer and stop,
	 * hence volatile.
	 */
	@Nullable
	private volatile String threadId;
	/**
	 * Completed with the id from the turn/start reply. It is failed on turn/completed, which makes
	 * any steer still waiting on it fail.
	 */
	private final CompletableFuture<String> turnId = new CompletableFuture<>();
	/**
	 * Starts at TURN, so the first call gets id 4 and never collides with a handshake id.
	 */
	private final AtomicInteger requests = new AtomicInteger(TURN);
	private final Map<Integer, CompletableFuture<JsonObject>> pending = new ConcurrentHashMap<>();

	public CodexProcess(@NotNull PreparedLaunch launch, @NotNull AgentRunListener listener, @NotNull CodexSessionOptions options,
	                    @Nullable Path repositoryGitDir) throws IOException {
		super(launch, listener);
		this.options = options;
		this.repositoryGitDir = repositoryGitDir;
		// The writer must exist before reading starts, because handling output sends messages.
		// Reading starts before initialize is sent, so its reply is handled.
		this.stdin = process.outputWriter(StandardCharsets.UTF_8);
		startReading();
		final JsonObject clientInfo = new JsonObject();
		clientInfo.addProperty("name", "norterex");
		clientInfo.addProperty("title", "NorteRex");
		final JsonObject params = new JsonObject();
		params.add("clientInfo", clientInfo);
		send(request(INITIALIZE, "initialize", params));
	}

	/**
	 * @return the Codex thread of this run, once the server has told it
	 */
	@Nullable
	@Override
	public String getThreadId() {
		return threadId;
	}

	@NotNull
	@Override
	public CompletableFuture<?> steer(@NotNull String text) {
		// Rejected at once when the transcript is no longer active.
		if (!getTranscript().isActive()) {
			return CompletableFuture.failedFuture(new IllegalStateException("No Codex turn is running."));
		}
		// a turn that is starting takes the text once the server has told its id
		return turnId.thenCompose(turn -> {
			final JsonObject params = new JsonObject();
			params.addProperty("threadId", threadId);
			params.add("input", textInput(text));
			params.addProperty("expectedTurnId", turn);
			return call("turn/steer", params);
		});
	}

	@Override
	public void stop() {
		// Without a known turn id there is nothing to interrupt, so the process is stopped through
		// the base class. With a turn id, an interrupt is requested, and the base stop follows
		// only if that request fails.
		final String turn = turnId.getNow(null);
		if (turn == null || !getTranscript().isActive()) {
			super.stop();
			return;
		}
		final JsonObject params = new JsonObject();
		params.addProperty("threadId", threadId);
		params.addProperty("turnId", turn);
		call("turn/interrupt", params).exceptionally(e -> {
			super.stop();
			return null;
		});
	}

	@NotNull
	private CompletableFuture<JsonObject> call(@NotNull String method, @NotNull JsonObject params) {
		// The future is registered before sending so that a fast reply finds it; a failed write
		// removes the future and fails it instead.
		final int id = requests.incrementAndGet();
		final CompletableFuture<JsonObject> future = new CompletableFuture<>();
		pending.put(id, future);
		try {
			send(request(id, method, params));
		}
		catch (IOException e) {
			pending.remove(id);
			future.completeExceptionally(e);
		}
		return future;
	}

	@NotNull
	private static JsonArray textInput(@NotNull String value) {
		final JsonObject text = new JsonObject();
		text.addProperty("type", "text");
		text.addProperty("text", value);
		final JsonArray input = new JsonArray();
		input.add(text);
		return input;
	}

	@Override
	protected void onOutput(@NotNull String line) throws IOException {
		final JsonObject message = CodexTranscripts.parse(line);
		if (message == null) {
			return;
		}
		// Messages with both method and id are server requests and get an answer; a method alone
		// marks a notification. Replies whose id is in pending settle that future. An error
		// without a pending id fails the whole run, and a result without one goes to the
		// handshake. Lines that match none of these, or do not parse, are ignored.
		final String method = CodexTranscripts.string(message, "method");
		if (method != null && message.has("id")) {
			answerRequest(message, method);
		}
		else if (method != null) {
			onNotification(method, message.getAsJsonObject("params"));
		}
		else if (message.get("error") instanceof JsonObject error && message.has("id") && pending.containsKey(message.get("id").getAsInt())) {
			pending.remove(message.get("id").getAsInt()).completeExceptionally(new IOException(CodexTranscripts.string(error, "message")));
		}
		else if (message.get("error") instanceof JsonObject error) {
			finish("Codex failed: " + CodexTranscripts.string(error, "message"));
			stdin.close();
		}
		else if (message.get("result") instanceof JsonObject result && message.has("id") && pending.containsKey(message.get("id").getAsInt())) {
			pending.remove(message.get("id").getAsInt()).complete(result);
		}
		else if (message.get("result") instanceof JsonObject result && message.has("id")) {
			onResponse(message.get("id").getAsInt(), result);
		}
	}

	private void onResponse(int id, @NotNull JsonObject result) throws IOException {
		if (id == INITIALIZE) {
			final JsonObject initialized = new JsonObject();
			initialized.addProperty("method", "initialized");
			send(initialized);
			final JsonObject params = new JsonObject();
			// A stored thread id is resumed; otherwise a new thread starts in the working
			// directory with the chosen model.
			if (options.getThreadId() != null) {
				params.addProperty("threadId", options.getThreadId());
				send(request(THREAD, "thread/resume", params));
			}
			else {
				params.addProperty("cwd", options.getWorkingDirectory());
				params.addProperty("model", options.getModel());
				send(request(THREAD, "thread/start", params));
			}
		}
		else if (id == THREAD) {
			final JsonObject thread = result.getAsJsonObject("thread");
			// Prefers the id in the reply's thread object and falls back to the requested id when
			// the reply has none.
			threadId = thread != null ? CodexTranscripts.string(thread, "id") : options.getThreadId();
			final JsonObject params = new JsonObject();
			params.addProperty("threadId", threadId);
			params.add("input", textInput(options.getInput()));
			params.addProperty("model", options.getModel());
			params.addProperty("effort", options.getEffort());
			// serviceTier is left out when null, which is what createReader passes for a default
			// tier.
			if (options.getServiceTier() != null) {
				params.addProperty("serviceTier", options.getServiceTier());
			}
			send(request(TURN, "turn/start", params));
		}
		else if (id == TURN && result.get("turn") instanceof JsonObject turn) {
			turnId.complete(CodexTranscripts.string(turn, "id"));
		}
	}

	private void onNotification(@NotNull String method, @Nullable JsonObject params) throws IOException {
		if (!"turn/completed".equals(method)) {
			return;
		}
		final JsonObject turn = params != null ? params.getAsJsonObject("turn") : null;
		final String status = turn != null ? CodexTranscripts.string(turn, "status") : null;
		// Any status other than "failed" finishes without an error message. Failing turnId has no
		// effect if it has already completed.
		finish("failed".equals(status) ? "Codex turn failed." : null);
		turnId.completeExceptionally(new IOException("The Codex turn has ended."));
		pending.values().forEach(future -> future.completeExceptionally(new IOException("The Codex turn has ended.")));
		// closing the input ends the app-server
		stdin.close();
	}

	/**
	 * Approvals: a change inside the repository's Git directory (which the sandbox profile lets Codex
	 * write) is accepted, anything else is declined.
	 */
	private void answerRequest(@NotNull JsonObject message, @NotNull String method) throws IOException {
		// Missing params count as empty, and the path is taken from "path" or, if that is absent,
		// from "cwd".
		final JsonObject params = message.get("params") instanceof JsonObject object ? object : new JsonObject();
		final String path = CodexTranscripts.string(params, params.has("path") ? "path" : "cwd");
		final JsonObject result = new JsonObject();
		// Only methods ending in "requestApproval" can be accepted, and with no Git directory
		// every request is declined. With Git directory /repo/.git, /repo/.git/index is accepted
		// and /repo/src/a.txt is declined.
		result.addProperty("decision", method.endsWith("requestApproval") && isInGitDir(path) ? "accept" : "decline");
		final JsonObject response = new JsonObject();
		// The server's id element is echoed back unchanged.
		response.add("id", message.get("id"));
		response.add("result", result);
		send(response);
	}

	private boolean isInGitDir(@Nullable String path) {
		try {
			// Path.startsWith compares whole name elements, so /repo/.gitx is not inside
			// /repo/.git, and normalize removes ".." segments first. A string that is not a valid
			// path is declined.
			return repositoryGitDir != null && path != null
			       && Path.of(path).toAbsolutePath().normalize().startsWith(repositoryGitDir.toAbsolutePath().normalize());
		}
		catch (InvalidPathException e) {
			return false;
		}
	}

	@NotNull
	private static JsonObject request(int id, @NotNull String method, @NotNull JsonObject params) {
		final JsonObject request = new JsonObject();
		request.addProperty("method", method);
		request.addProperty("id", id);
		request.add("params", params);
		return request;
	}

	/**
	 * Synchronized so that writes from output handling and from steer or stop callers do not
	 * interleave; each message is one line, flushed at once.
	 */
	private synchronized void send(@NotNull JsonObject message) throws IOException {
		stdin.write(message.toString());
		stdin.write('\n');
		stdin.flush();
	}
}
