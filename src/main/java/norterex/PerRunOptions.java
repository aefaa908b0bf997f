package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What changes from run to run: the prompt and the branch the agent works on.
 */
public final class PerRunOptions {

	@NotNull
	private final String prompt;
	@Nullable
	private final String executionBranch;

	public PerRunOptions(@NotNull String prompt, @Nullable String executionBranch) {
		this.prompt = prompt;
		this.executionBranch = executionBranch;
	}

	@NotNull
	public String getPrompt() {
		return prompt;
	}

	@Nullable
	public String getExecutionBranch() {
		return executionBranch;
	}
}
