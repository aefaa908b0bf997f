package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The conversation an agent run belongs to: its repository and worktree.
 */
public final class ConversationContext {

	@NotNull
	private final AgentPrompt prompt;

	public ConversationContext(@NotNull AgentPrompt prompt) {
		this.prompt = prompt;
	}

	@NotNull
	public AgentPrompt getPrompt() {
		return prompt;
	}
}
