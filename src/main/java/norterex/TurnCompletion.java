package norterex;

import java.io.IOException;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What happens when a turn has started and when it ends: a turn from the composer becomes a
 * conversation of its own (if the composer still shows it), and the turn's future completes.
 */
public final class TurnCompletion {

	@NotNull
	private final AgentConversationManager manager;
	@NotNull
	private final SessionState state;
	@NotNull
	final StartCommand command;
	@NotNull
	private final BooleanSupplier canFork;
	@NotNull
	private final TurnCallback callback;
	@NotNull
	private final CompletableFuture<Object> future;

	/**
	 * @param runner unused: the runner tells this completion, not the other way round
	 */
	public TurnCompletion(@NotNull AgentConversationManager manager, @NotNull SessionState state, @NotNull StartCommand command,
	                      @NotNull BooleanSupplier canFork, @NotNull TurnRunner runner, @NotNull TurnCallback callback,
	                      @NotNull CompletableFuture<Object> future) {
		this.manager = manager;
		this.state = state;
		this.command = command;
		this.canFork = canFork;
		this.callback = callback;
		this.future = future;
	}

	void started(@NotNull AgentSession session, boolean fresh) {
		if (fresh && session.getOwner() instanceof ConversationContext conversation && manager.isStillCurrent(state, command, canFork)) {
			manager.forkAgent(state, command, new ForkRequest(new ForkRequest.Repository(conversation, true), command.getPrompt(), command.getModel(), session),
			                  callback);
		}
	}

	void finished(@Nullable String error) {
		if (error == null) {
			future.complete(null);
		}
		else {
			future.completeExceptionally(new IOException(error));
		}
	}
}
