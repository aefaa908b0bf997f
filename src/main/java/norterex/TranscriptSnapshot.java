/*
 * Holds the state of one agent run as immutable fields, some of them derived on request. The item
 * list is copied when the object is built, so later changes to the caller's list do not show here.
 * Model, reasoning effort and service tier are read from the settings object. Worktree and
 * subtitle come from the owner when it is a ConversationContext, and are null otherwise. Whether
 * the run counts as running depends only on finishedAt.
 */
package norterex;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The state of an agent run at one moment: its conversation, settings, lines so far, and the
 * earlier runs of the conversation as the base view.
 */
public final class TranscriptSnapshot {

	@NotNull
	private final String sessionId;
	@NotNull
	private final AgentType agentType;
	@Nullable
	private final Object owner;
	@NotNull
	private final TranscriptView baseView;
	@NotNull
	private final List<TranscriptItem> items;
	@NotNull
	private final ModelSettings settings;
	@Nullable
	private final String title;
	private final long startedAt;
	private final long finishedAt;
	@Nullable
	private final String errorMessage;
	@Nullable
	private final String branch;
	@Nullable
	private final String threadId;

	public TranscriptSnapshot(@NotNull String sessionId, @NotNull AgentType agentType, @Nullable Object owner, @NotNull TranscriptView baseView,
	                          @NotNull List<TranscriptItem> items, @NotNull ModelSettings settings, @Nullable String title, long startedAt,
	                          long finishedAt, @Nullable String errorMessage, @Nullable String branch, @Nullable String threadId) {
		this.sessionId = sessionId;
		this.agentType = agentType;
		this.owner = owner;
		this.baseView = baseView;
		// List.copyOf gives an unmodifiable copy and throws on null elements, so getItems can hand
		// out the list directly.
		this.items = List.copyOf(items);
		this.settings = settings;
		this.title = title;
		this.startedAt = startedAt;
		this.finishedAt = finishedAt;
		this.errorMessage = errorMessage;
		this.branch = branch;
		this.threadId = threadId;
	}

	/**
	 * @return the agent's own thread of the conversation, if it has one
	 */
	@Nullable
	public String getThreadId() {
		return threadId;
	}

	@NotNull
	public String getSessionId() {
		return sessionId;
	}

	@NotNull
	public AgentType getAgentType() {
		return agentType;
	}

	/**
	 * @return the conversation the run belongs to (a {@link ConversationContext})
	 */
	@Nullable
	public Object getOwner() {
		return owner;
	}

	@NotNull
	public TranscriptView getBaseView() {
		return baseView;
	}

	@NotNull
	public List<TranscriptItem> getItems() {
		return items;
	}

	@Nullable
	public String getTitle() {
		return title;
	}

	@Nullable
	public String getSubtitle() {
		// The subtitle is the last path element of the owner's worktree, so a worktree at
		// /repo/wt/feature-x gives "feature-x". Without a ConversationContext owner or a worktree
		// it is null.
		return owner instanceof ConversationContext conversation && conversation.getPrompt().getWorktree() != null
				? conversation.getPrompt().getWorktree().getFileName().toString() : null;
	}

	@NotNull
	public ModelSettings getSettings() {
		return settings;
	}

	@Nullable
	public String getModel() {
		return settings.getModel();
	}

	@Nullable
	public String getReasoningEffort() {
		return settings.getReasoningEffort();
	}

	@Nullable
	public String getServiceTier() {
		return settings.getServiceTier();
	}

	public long getStartedAt() {
		return startedAt;
	}

	public long getFinishedAt() {
		return finishedAt;
	}

	@NotNull
	public SessionRunState getStatus() {
		// The status follows isActive alone. A snapshot built with finishedAt 1, as
		// TurnRunner.createResumed does for a stored process, reports FINISHED.
		return isActive() ? SessionRunState.RUNNING : SessionRunState.FINISHED;
	}

	@Nullable
	public Path getWorktree() {
		return owner instanceof ConversationContext conversation ? conversation.getPrompt().getWorktree() : null;
	}

	@Nullable
	public String getBranch() {
		return branch;
	}

	@Nullable
	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * @return whether the agent has written anything yet
	 */
	public boolean isStarted() {
		// A run that has started but has written no item yet still counts as not started.
		return !items.isEmpty();
	}

	public boolean isActive() {
		// Zero is the only value that marks a run still going. Any other finishedAt, even 1, means
		// finished.
		return finishedAt == 0;
	}
}
