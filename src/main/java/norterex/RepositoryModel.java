package norterex;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * The agent conversations of the window's repository: the engine, the session rows it lists, and
 * the handler that runs their turns and tells who listens of each new conversation.
 */
public final class RepositoryModel implements ActionHandler {

	@NotNull
	final AgentConversationManager manager;
	@NotNull
	final AgentProcessModel processes = new AgentProcessModel();
	@NotNull
	final SessionKey key;
	@NotNull
	final AgentPrompt prompt;
	private final List<Consumer<String>> forkListeners = new CopyOnWriteArrayList<>();

	public RepositoryModel(@NotNull AgentConversationManager manager, @NotNull Path repository) {
		this.manager = manager;
		key = new SessionKey(repository, repository);
		prompt = new AgentPrompt(repository, repository);
	}

	/**
	 * @param listener told the id of each conversation that a turn starts
	 */
	@NotNull
	Runnable addForkListener(@NotNull Consumer<String> listener) {
		forkListeners.add(listener);
		return () -> forkListeners.remove(listener);
	}

	@Override
	public CompletableFuture<?> startCommand(SessionState state, StartCommand command) {
		final TurnSource source = manager.findSnapshot(state, prompt, List.of(), null);
		return manager.runTurn(state, command, source, (transcript, error) -> {
		}, () -> true, fork -> forkListeners.forEach(listener -> listener.accept(fork.getSession().getTranscript().getSessionId())));
	}

	@Override
	public void runPrompt(SessionState state, PromptEffect effect) {
		manager.sendText(state, effect.getText());
	}
}
