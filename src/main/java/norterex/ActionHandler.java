package norterex;

import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.NotNull;

/**
 * Carries out the effects of a conversation state that need its view: starting turns and giving
 * text back to the editor.
 */
public interface ActionHandler {

	/**
	 * @return completes when the turn has ended
	 */
	@NotNull
	CompletableFuture<?> startCommand(@NotNull SessionState state, @NotNull StartCommand command);

	void runPrompt(@NotNull SessionState state, @NotNull PromptEffect effect);
}
