package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What is saved about a conversation: its composer context and the prompts sent to it, newest first.
 */
public final class ResumeResult {

	@Nullable
	private final ResolvedContext context;
	@NotNull
	private final List<String> history;

	public ResumeResult(@Nullable ResolvedContext context, @NotNull List<String> history) {
		this.context = context;
		this.history = List.copyOf(history);
	}

	@Nullable
	public ResolvedContext getContext() {
		return context;
	}

	@NotNull
	public List<String> getHistory() {
		return history;
	}
}
