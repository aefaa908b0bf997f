package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What resuming a stored process needs: its first prompt and agent, the agent's own thread, and
 * its lines.
 */
public final class ExtraArgs {

	@NotNull
	private final ResolvedContext prompt;
	@Nullable
	private final String threadId;
	@NotNull
	private final List<TranscriptItem> items;

	public ExtraArgs(@NotNull ResolvedContext prompt, @Nullable String threadId, @NotNull List<TranscriptItem> items) {
		this.prompt = prompt;
		this.threadId = threadId;
		this.items = List.copyOf(items);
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
}
