package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a turn starts from: the repository and worktree, the tools offered, and for a resumed
 * conversation its agent thread and the transcript so far.
 */
public final class TurnSource {

	@NotNull
	private final AgentPrompt prompt;
	@NotNull
	private final List<?> tools;
	@Nullable
	private final String threadId;
	@NotNull
	private final TranscriptView history;

	TurnSource(@NotNull AgentPrompt prompt, @NotNull List<?> tools, @Nullable String threadId, @NotNull TranscriptView history) {
		this.prompt = prompt;
		this.tools = List.copyOf(tools);
		this.threadId = threadId;
		this.history = history;
	}

	@NotNull
	public AgentPrompt getPrompt() {
		return prompt;
	}

	@NotNull
	public List<?> getTools() {
		return tools;
	}

	@Nullable
	public String getThreadId() {
		return threadId;
	}

	@NotNull
	public TranscriptView getHistory() {
		return history;
	}
}
