/*
 * Persists drafts, sent-text histories and recent prompts as JSON files, located through the
 * repository's common Git folder, which is cached per worktree. Reads and writes run on one
 * single-thread daemon executor. Writes therefore happen in call order, and each read-modify-write
 * sees the result of the one before it. Loads hand their result to the caller's executor. Saves
 * return a future that is true once the file is replaced, and false when no file resolves, the
 * store is closed or an I/O error occurs.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads and writes the saved contexts of conversations as JSON under the Git folder of their
 * worktree: the composer's draft per agent ({@code _prompts-<agent>/compose.json}), each
 * conversation's draft and the texts sent to it ({@code <conversation>/context.json}), and the
 * prompts a worktree has run ({@code _prompts-recent/prompts.json}). Writes happen one after the
 * other on a background thread; results come on the given executor.
 */
public final class SnapshotLoader {

	private static final ActionLog LOG = Resources.getLogger("norterex.agent.conversations");
	/**
	 * Shared by all instances. Only successful lookups are stored, so a worktree whose lookup
	 * failed is asked again on the next call.
	 */
	private static final Map<Path, Path> GIT_DIRS = new ConcurrentHashMap<>();

	@NotNull
	private final AgentRegistry agents;
	/**
	 * A daemon thread does not keep the JVM alive when close is never called.
	 */
	private final ExecutorService io = Executors.newSingleThreadExecutor(Thread.ofPlatform().daemon().name("norterex-agent-store").factory());

	public SnapshotLoader(@NotNull AgentRegistry agents) {
		this.agents = agents;
	}

	public void load(@NotNull SessionKey key, @NotNull String typeName, @NotNull Executor executor, @NotNull Consumer<ResolvedContext> consumer) {
		// The path is resolved on the calling thread, which may run git the first time a worktree
		// is seen. A missing or unreadable file, or an agent type the registry doesn't know, gives
		// the consumer null.
		final Path file = resolvePath(key, typeName);
		io.execute(() -> {
			final JsonObject json = read(file);
			final ResolvedContext context = json != null ? toContext(json, typeName) : null;
			executor.execute(() -> consumer.accept(context));
		});
	}

	public void loadResumeContext(@NotNull SessionKey key, @NotNull String sessionId, @NotNull String typeName, @NotNull Executor executor,
	                              @NotNull Consumer<ResumeResult> consumer) {
		final Path file = contextFile(key.getWorktree(), sessionId);
		io.execute(() -> {
			final JsonObject json = file != null ? read(file) : null;
			final List<String> history = new ArrayList<>();
			if (json != null && json.get("history") instanceof JsonArray array) {
				// History is stored oldest first; addFirst reverses it, so stored [a, b, c]
				// arrives as [c, b, a].
				array.forEach(text -> history.addFirst(text.getAsString()));
			}
			// The context is rebuilt only when a draft text was saved. A file holding only history
			// gives a null context but still its history.
			final ResumeResult result = new ResumeResult(json != null && json.has("text") ? toContext(json, typeName) : null, history);
			executor.execute(() -> consumer.accept(result));
		});
	}

	/**
	 * @return the file of the composer's saved context of the agent in the worktree
	 */
	@Nullable
	public Path resolvePath(@NotNull SessionKey key, @NotNull String typeName) {
		final Path gitDir = key.getWorktree() != null ? gitDir(key.getWorktree()) : null;
		// Null when the key has no worktree or git names no folder; otherwise it is
		// _prompts-<type>/compose.json under the agent root.
		return gitDir != null ? AgentPaths.getAgentRoot(gitDir).resolve("_prompts-" + typeName).resolve("compose.json") : null;
	}

	@NotNull
	public CompletableFuture<Boolean> saveComposeContext(@Nullable Path worktree, @NotNull ModelSettings settings, @NotNull ResolvedContext context) {
		// The same path fills both key fields; resolvePath reads only the worktree.
		final Path file = worktree != null ? resolvePath(new SessionKey(worktree, worktree), context.getType().getName()) : null;
		return write(file, json -> {
			json.addProperty("text", context.getText());
			putSettings(json, settings);
		});
	}

	@NotNull
	public CompletableFuture<Boolean> saveProcessContext(@Nullable Path worktree, @NotNull String sessionId, @NotNull ResolvedContext context) {
		// Shares context.json with appendFor. Because write merges into the existing object,
		// saving the draft keeps the history array, and appending keeps the draft.
		return write(contextFile(worktree, sessionId), json -> {
			json.addProperty("text", context.getText());
			putSettings(json, context.getSettings());
		});
	}

	/**
	 * Adds the prompt to the prompts the worktree has run.
	 */
	public void saveRecent(@NotNull ForkRequest.Repository repository, @NotNull GlobalPrompt prompt) {
		final Path worktree = repository.getConversation().getPrompt().getWorktree();
		final Path gitDir = worktree != null ? gitDir(worktree) : null;
		// The returned future is dropped; a failed write shows only in the log.
		write(gitDir != null ? recentFile(gitDir) : null, json -> {
			final JsonArray prompts = json.get("prompts") instanceof JsonArray array ? array : new JsonArray();
			final JsonObject entry = new JsonObject();
			entry.addProperty("text", prompt.getPrompt());
			putSettings(entry, prompt.getSettings());
			prompts.add(entry);
			// Trims from the oldest end. With a limit of 3 and three entries stored, adding a
			// fourth drops the first.
			while (prompts.size() > AgentBackendDetector.getMaxPromptCount()) {
				prompts.remove(0);
			}
			json.add("prompts", prompts);
		});
	}

	/**
	 * Hands the prompts the worktree has run, newest first, to the consumer on the executor.
	 */
	public void loadRecent(@NotNull Path worktree, @NotNull Executor executor, @NotNull Consumer<List<GlobalPrompt>> consumer) {
		io.execute(() -> {
			// Unlike the save paths, this resolves the Git folder on the store's thread.
			final Path gitDir = gitDir(worktree);
			final JsonObject json = gitDir != null ? read(recentFile(gitDir)) : null;
			final List<GlobalPrompt> recent = new ArrayList<>();
			if (json != null && json.get("prompts") instanceof JsonArray array) {
				// Each entry's settings come back through getSettings, the inverse of putSettings.
				array.forEach(entry -> recent.addFirst(new GlobalPrompt(Checks.notNull(CodexTranscripts.string(entry.getAsJsonObject(), "text")),
				                                                        getSettings(entry.getAsJsonObject()))));
			}
			executor.execute(() -> consumer.accept(recent));
		});
	}

	@NotNull
	private static Path recentFile(@NotNull Path gitDir) {
		return AgentPaths.getAgentRoot(gitDir).resolve("_prompts-recent").resolve("prompts.json");
	}

	/**
	 * Adds a text sent to the conversation to its history.
	 */
	public void appendFor(@Nullable Path worktree, @NotNull String sessionId, @NotNull String text) {
		// Appends in call order, so the array on disk is oldest first; loadResumeContext reverses
		// it.
		write(contextFile(worktree, sessionId), json -> {
			final JsonArray history = json.get("history") instanceof JsonArray array ? array : new JsonArray();
			history.add(text);
			json.add("history", history);
		});
	}

	/**
	 * Finishes the writes that are asked for and takes no more.
	 */
	public void close() {
		// Queued tasks still run. Writes asked for after this complete false at once, through the
		// isShutdown check in write.
		io.shutdown();
		try {
			// Waits at most ten seconds. Tasks still running after that continue on the daemon
			// thread and are abandoned when the JVM exits.
			io.awaitTermination(10, java.util.concurrent.TimeUnit.SECONDS);
		}
		catch (InterruptedException e) {
			// Restores the interrupt flag so the caller still sees the interruption.
			Thread.currentThread().interrupt();
		}
	}

	@Nullable
	static Path gitDir(@NotNull Path worktree) {
		final Path known = GIT_DIRS.get(worktree);
		if (known != null) {
			return known;
		}
		try {
			// --git-common-dir names the folder shared by all worktrees of a repository, so linked
			// worktrees store their files in the main repository's Git folder.
			final String output = CommitGraph.git(worktree.toFile(), "rev-parse", "--git-common-dir").trim();
			// The output can be relative, such as .git, which resolves to <worktree>/.git. An
			// absolute output replaces the worktree under Path.resolve. Slashes become the
			// platform separator first.
			final Path gitDir = output.isEmpty() ? null : worktree.resolve(output.replace('/', File.separatorChar)).normalize();
			if (gitDir != null) {
				GIT_DIRS.put(worktree, gitDir);
			}
			return gitDir;
		}
		catch (IOException e) {
			LOG.warn("no Git folder for " + worktree + ": " + e.getMessage());
			return null;
		}
	}

	static void putSettings(@NotNull JsonObject json, @NotNull ModelSettings settings) {
		json.addProperty("model", settings.getModel());
		json.addProperty("reasoningEffort", settings.getReasoningEffort());
		json.addProperty("serviceTier", settings.getServiceTier());
		// A null context window is stored as JSON null, which getSettings turns back into null.
		json.addProperty("contextWindow", settings.getContextWindow());
	}

	@NotNull
	static ModelSettings getSettings(@NotNull JsonObject json) {
		return new ModelSettings(CodexTranscripts.string(json, "model"), CodexTranscripts.string(json, "reasoningEffort"),
		                         CodexTranscripts.string(json, "serviceTier"),
		                         json.get("contextWindow") instanceof JsonElement value && !value.isJsonNull() ? value.getAsInt() : null);
	}

	@Nullable
	private ResolvedContext toContext(@NotNull JsonObject json, @NotNull String typeName) {
		final AgentType type = agents.findAgentType(typeName);
		final String text = CodexTranscripts.string(json, "text");
		// An agent type the registry no longer knows makes the whole context null. A missing text
		// becomes an empty string.
		return type != null ? new ResolvedContext(text != null ? text : "", getSettings(json), type) : null;
	}

	@Nullable
	private static Path contextFile(@Nullable Path worktree, @NotNull String sessionId) {
		final Path gitDir = worktree != null ? gitDir(worktree) : null;
		try {
			return gitDir != null ? AgentPaths.getConversationPath(gitDir, sessionId).resolve("context.json") : null;
		}
		catch (IllegalArgumentException e) {
			return null;
		}
	}

	@Nullable
	private static JsonObject read(@NotNull Path file) {
		try {
			// A missing file, or one whose top level is no object, gives null. Parse errors are
			// RuntimeExceptions and are logged like I/O errors.
			return Files.isRegularFile(file) ? JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject() : null;
		}
		catch (IOException | RuntimeException e) {
			LOG.warn("cannot read " + file + ": " + e.getMessage());
			return null;
		}
	}

	@NotNull
	private CompletableFuture<Boolean> write(@Nullable Path file, @NotNull Consumer<JsonObject> change) {
		final CompletableFuture<Boolean> future = new CompletableFuture<>();
		if (file == null || io.isShutdown()) {
			future.complete(false);
			return future;
		}
		io.execute(() -> {
			try {
				final JsonObject current = read(file);
				// An unreadable file counts as empty, so it is replaced by a file holding only
				// this change.
				final JsonObject json = current != null ? current : new JsonObject();
				change.accept(json);
				Files.createDirectories(file.getParent());
				// readers see the old or the new file, never a half-written one
				final Path temporary = Files.createTempFile(file.getParent(), "_pending-", ".json");
				Files.writeString(temporary, json.toString(), StandardCharsets.UTF_8);
				// Where the file system can't rename atomically, the move throws an IOException,
				// which is logged and completes the future with false.
				Files.move(temporary, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
				future.complete(true);
			}
			catch (IOException e) {
				LOG.warn("cannot write " + file + ": " + e.getMessage());
				future.complete(false);
			}
		});
		return future;
	}
}
