/*
 * Builds a TurnSource, from a live transcript or a stored process, and then launches one turn from
 * it. The launch works out the conversation id, a branch and a working directory, and adds a Git
 * worktree when the directory is missing. It then creates the session, attaches the conversation
 * to it and announces it on the event bus. The listener moves the end of the run onto the given
 * executor, where the run is stored, published and reported to the completion. Every path through
 * run ends in completion.finished, whether the launch fails or the run ends.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs one turn of a conversation: launches the agent in the conversation's worktree, announces
 * the run on the event bus, and when it ends stores the process and tells the completion.
 */
public final class TurnRunner {

	/**
	 * Used only to warn when a finished run cannot be stored.
	 */
	private static final ActionLog LOG = Resources.getLogger("norterex.agent.conversations");

	@NotNull
	private final AgentConfig config;
	@NotNull
	private final EventBus eventBus;
	@NotNull
	private final OutputSink sink;
	private final boolean notifyOnFinish;
	@Nullable
	private final String executionBranch;
	@NotNull
	private final ProcessStore processStore;
	/** the commit a new session's worktree is made at; {@code null} for HEAD */
	@Nullable
	private final String startPoint;

	/**
	 * @param registry unused: the configuration names the agent
	 */
	public TurnRunner(@NotNull AgentConfig config, @NotNull EventBus eventBus, @NotNull OutputSink sink, boolean notifyOnFinish,
	                  @Nullable String executionBranch, @NotNull AgentHost registry, @NotNull ProcessStore processStore, @Nullable String startPoint) {
		this.config = config;
		this.eventBus = eventBus;
		this.sink = sink;
		this.notifyOnFinish = notifyOnFinish;
		this.executionBranch = executionBranch;
		this.processStore = processStore;
		this.startPoint = startPoint;
	}

	/**
	 * @return the start of a new conversation, or of a stored one's next turn ({@code extra})
	 */
	@NotNull
	public static TurnSource create(@NotNull AgentPrompt prompt, @NotNull List<?> tools, @Nullable ExtraArgs extra) {
		// Passes no thread and no transcript, so the history can only come from extra. Without
		// extra, it is an empty view.
		return createResumed(prompt, tools, null, null, extra);
	}

	/**
	 * @return the next turn of a conversation, after its live transcript or its stored process
	 */
	@NotNull
	public static TurnSource createResumed(@NotNull AgentPrompt prompt, @NotNull List<?> tools, @Nullable String threadId,
	                                       @Nullable TranscriptSnapshot transcript, @Nullable ExtraArgs extra) {
		String thread = threadId;
		TranscriptView history = new TranscriptView("", List.of(), false);
		if (transcript == null && extra != null) {
			// a stored process: the lines of its earlier turns, then its last turn with the settings it ran with
			transcript = new TranscriptSnapshot("", extra.getPrompt().getType(), null, new TranscriptView("", extra.getHistory(), false), extra.getItems(),
			                                    extra.getPrompt().getSettings(), extra.getPrompt().getText(), 0, 1, null, null, extra.getThreadId());
		}
		// The builder rebuilds the transcript text from the snapshot's base view and items. That
		// text becomes the history the next turn is attached with.
		if (transcript != null) {
			final IncrementalTranscriptBuilder builder = new IncrementalTranscriptBuilder(type -> ((ResultConverter)type).convert(type));
			builder.reset(transcript);
			history = builder.snapshot();
			// A thread id passed in explicitly wins over the one the transcript carries.
			thread = thread != null ? thread : transcript.getThreadId();
		}
		return new TurnSource(prompt, tools, thread, history);
	}

	public void run(@NotNull AgentStorage storage, @NotNull Executor executor, @NotNull TurnOptions options, @NotNull TurnCompletion completion) {
		final String sessionId = completion.command.getSessionId();
		// An empty session id marks a new conversation. It gets a file-safe id made from a random
		// UUID. Otherwise the existing id is reused, and that id names the worktree directory, the
		// default branch and the stored process.
		final boolean fresh = sessionId.isEmpty();
		final String conversation = fresh ? FileSafeIds.toFileSafeId(UUID.randomUUID()) : sessionId;
		final TurnSource source = options.getSource();
		final AgentPrompt prompt = source.getPrompt();
		// The prompt's worktree is preferred as the Git root, and the repository is used only when
		// there is none.
		final Path root = prompt.getWorktree() != null ? prompt.getWorktree() : prompt.getRepository();
		// May be null. In that case finished skips storing the process.
		final Path gitDir = SnapshotLoader.gitDir(root);
		final long startTime = System.currentTimeMillis();
		// Filled only after the session is attached, below. An error reported before that point
		// reaches finished with a null session, and only the completion is told.
		final AtomicReference<AgentSession> started = new AtomicReference<>();
		final AgentRunListener listener = new AgentRunListener() {
			@Override
			public void onResult(@NotNull AgentRunResult result) {
				// Both callbacks hand over to the executor, so storing, publishing and completing
				// all run there rather than on the listener's thread.
				executor.execute(() -> finished(result.getSession(), null));
			}

			@Override
			public void onError(@NotNull String message) {
				executor.execute(() -> finished(started.get(), message));
			}

			// Runs the steps in a fixed order: store, publish FINISHED, notify the sink, and last
			// complete the turn. The completion is told even when there is no session.
			private void finished(@Nullable AgentSession session, @Nullable String error) {
				if (session != null) {
					final TranscriptSnapshot transcript = session.getTranscript();
					if (gitDir != null) {
						try {
							processStore.save(gitDir, new StoredLoad(new ProcessInfo(conversation, options.getModel()),
							                                         new ExtraArgs(new ResolvedContext(options.getPrompt(), options.getModel(), config.getType()),
							                                                       transcript.getThreadId(), session.getEntries(), transcript.getBaseView().getEntries()),
							                                         options.getPrompt(), startTime));
						}
						catch (IOException e) {
							// A failed save is logged and does not stop publishing or completion.
							LOG.warn("cannot store the agent process " + conversation + ": " + e.getMessage());
						}
					}
					if (options.isRegister()) {
						eventBus.publish(new AgentEvent(EventKind.FINISHED, transcript));
					}
					if (notifyOnFinish) {
						sink.onFinished(transcript, error);
					}
				}
				completion.finished(error);
			}
		};
		final AgentSession session;
		try {
			// Only RESUME mode resumes. It uses the source's agent thread if there is one, and
			// otherwise the conversation id.
			final String resumeId = options.getMode() == LaunchMode.RESUME ? (source.getThreadId() != null ? source.getThreadId() : conversation) : null;
			// arguments that use ${agentExecutionBranch} get a branch of the session's own, refs/heads/agent/<session>
			final String branch = executionBranch != null ? executionBranch : config.hasExecutionBranch(options.getMode()) ? "agent/" + conversation : null;
			final Path directory = AgentPaths.resolveWorkingDirectory(root, gitDir, conversation, config.isUseManagedWorktree());
			// The worktree is added only when the directory is missing, and made records that. An
			// existing directory is reused as it is and is never removed on failure.
			final boolean made = !Files.isDirectory(directory);
			if (made) {
				// The branch goes into a single argument, so "agent/abc" becomes "-bagent/abc".
				// Without a branch the worktree is detached, at startPoint or HEAD.
				GitCli.run(root.toFile(), "worktree", "add", branch != null ? "-b" + branch : "--detach", directory.toString(),
				           startPoint != null ? startPoint : "HEAD");
			}
			try {
				session = AgentLaunch.createSession(config, storage, listener, directory, gitDir, root.toString(), options.getModel(),
				                                    new PerRunOptions(options.getPrompt(), branch), notifyOnFinish, options.getMode(),
				                                    resumeId, conversation);
			}
			catch (IOException | ParseException e) {
				// a launch that fails leaves no worktree or branch of its own behind
				if (made) {
					GitCli.run(root.toFile(), "worktree", "remove", "--force", directory.toString());
					if (branch != null) {
						GitCli.run(root.toFile(), "branch", "-D", branch);
					}
				}
				// Rethrown so that the outer catch reports the failure to the completion.
				throw e;
			}
		}
		catch (IOException | ParseException | DiffException e) {
			// Falls back to toString when the exception has no message. Returning here means no
			// attach, no event and no started call for a failed launch.
			executor.execute(() -> completion.finished(e.getMessage() != null ? e.getMessage() : e.toString()));
			return;
		}
		((ProcessSession)session).attach(new ConversationContext(prompt), conversation, config.getType(), source.getHistory(), options.getModel(),
		                                 options.getPrompt());
		// Set only after attach, so onError sees either no session or an attached one.
		started.set(session);
		// The session is registered before any event is published. Each output of the session then
		// publishes an OUTPUT event with the current transcript, followed by one STARTED event.
		if (options.isRegister()) {
			eventBus.register(conversation, session);
			session.addOutput(() -> eventBus.publish(new AgentEvent(EventKind.OUTPUT, session.getTranscript())));
			eventBus.publish(new AgentEvent(EventKind.STARTED, session.getTranscript()));
		}
		// The fresh flag lets the completion fork only conversations that did not exist before
		// this turn.
		completion.started(session, fresh);
	}
}
