package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What resuming a stored process needs: its last prompt and agent, the agent's own thread, its
 * lines, and the shown lines of its earlier turns.
 */
public final class ExtraArgs {

	@NotNull
	private final ResolvedContext prompt;
	@Nullable
	private final String threadId;
	@NotNull
	private final List<TranscriptItem> items;
	@NotNull
	private final List<String> history;

	public ExtraArgs(@NotNull ResolvedContext prompt, @Nullable String threadId, @NotNull List<TranscriptItem> items, @NotNull List<String> history) {
		this.prompt = prompt;
		this.threadId = threadId;
		this.items = List.copyOf(items);
		this.history = List.copyOf(history);
	}

	@NotNull
	public ResolvedContext getPrompt() {
		return prompt;
	}

	@Nullable
	public String getThreadId() {
		return threadId;
	}

	@NotNull
	public List<TranscriptItem> getItems() {
		return items;
	}

	@NotNull
	public List<String> getHistory() {
		return history;
	}
}
