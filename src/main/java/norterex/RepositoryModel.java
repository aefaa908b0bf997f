package norterex;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The agent conversations of the window's repository: the engine, the session rows it lists, and
 * the handler that runs their turns and tells who listens of each conversation a turn starts and of
 * each failed turn.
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
	private final List<AgentRunListener> runListeners = new CopyOnWriteArrayList<>();
	/** the commit a launch names, at which the worktree of the session it starts is made */
	@Nullable
	String launchCommit;

	public RepositoryModel(@NotNull AgentConversationManager manager, @NotNull Path repository) {
		this.manager = manager;
		key = new SessionKey(repository, repository);
		prompt = new AgentPrompt(repository, repository);
	}

	/**
	 * @param listener told, on the UI thread, of each conversation that a turn starts and of each turn that fails
	 */
	@NotNull
	Runnable addRunListener(@NotNull AgentRunListener listener) {
		runListeners.add(listener);
		return () -> runListeners.remove(listener);
	}

	@Override
	public CompletableFuture<?> startCommand(SessionState state, StartCommand command) {
		final TurnSource source = manager.findSnapshot(state, prompt, List.of(), null);
		final CompletableFuture<?> turn = manager.runTurn(state, command, source, (transcript, error) -> UiServices.beep(),
		                                                   () -> true, fork -> runListeners.forEach(listener -> listener.onResult(new AgentRunResult(fork.getSession(), fork.getRepository().isFresh()))), launchCommit);
		turn.whenComplete((result, error) -> {
			if (error != null) {
				runListeners.forEach(listener -> listener.onError(error.getMessage()));
			}
		});
		return turn;
	}

	@Override
	public void runPrompt(SessionState state, PromptEffect effect) {
		manager.sendText(state, effect.getText());
	}
}
