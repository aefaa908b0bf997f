package norterex;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Follows the live session of a conversation state: each output of the session brings its new
 * transcript into the state, on the manager's thread.
 */
final class SessionBinding implements Runnable {

	@NotNull
	final AgentSession session;
	@NotNull
	final Consumer<TranscriptSnapshot> applyTranscript;
	@NotNull
	private final AgentConversationManager manager;
	private final AtomicBoolean scheduled = new AtomicBoolean();
	private volatile boolean attached;
	private volatile boolean disposed;

	SessionBinding(@NotNull AgentConversationManager manager, @NotNull SessionState state, @NotNull AgentSession session) {
		this.manager = manager;
		this.session = session;
		applyTranscript = snapshot -> manager.applySnapshot(state, SnapshotChange.of(snapshot, session.getEntries()));
	}

	void attach() {
		attached = true;
		run();
	}

	void dispose() {
		disposed = true;
	}

	@Override
	public void run() {
		if (disposed || !scheduled.compareAndSet(false, true)) {
			return;
		}
		manager.context.getExecutor().execute(() -> {
			scheduled.set(false);
			if (attached && !disposed && !manager.closed) {
				applyTranscript.accept(session.getTranscript());
			}
		});
	}
}
