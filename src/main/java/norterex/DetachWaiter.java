/*
 * Submits the action to the manager's executor once the session's transcript is inactive; run only
 * calls check, so the waiter can serve as a Runnable.
 */
package norterex;

import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NotNull;

/**
 * Runs an action once, on the manager's thread, when the session's turn has ended.
 */
final class DetachWaiter implements Runnable {

	@NotNull
	private final AgentConversationManager manager;
	@NotNull
	private final AgentSession session;
	@NotNull
	private final AtomicBoolean started;
	@NotNull
	private final Runnable action;

	DetachWaiter(@NotNull AgentConversationManager manager, @NotNull AgentSession session, @NotNull AtomicBoolean started, @NotNull Runnable action) {
		this.manager = manager;
		this.session = session;
		this.started = started;
		this.action = action;
	}

	void check() {
		// Only the first call that sees an inactive transcript wins the compareAndSet; the flag is
		// the caller's, so waiters sharing it run at most one action.
		if (!session.getTranscript().isActive() && started.compareAndSet(false, true)) {
			manager.context.getExecutor().execute(action);
		}
	}

	@Override
	public void run() {
		check();
	}
}
