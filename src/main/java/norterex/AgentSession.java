package norterex;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A running (or finished) agent process and what it has written so far.
 */
public interface AgentSession {

	/**
	 * @return the lines the agent wrote on standard output and error, in order
	 */
	@NotNull
	List<TranscriptItem> getEntries();

	/**
	 * @return the run as it stands, with the lines since the last {@link #clear()}
	 */
	@NotNull
	TranscriptSnapshot getTranscript();

	/**
	 * @param listener told, on the process's reader thread, after each line and when the run ends
	 */
	void addOutput(@NotNull Runnable listener);

	/**
	 * Leaves the lines written so far out of the transcript.
	 */
	void clear();

	/**
	 * @return the conversation of the run (a {@link ConversationContext}), once it has one
	 */
	@Nullable
	Object getOwner();

	/**
	 * Sends text to the running turn; completes when the agent has taken it.
	 */
	@NotNull
	CompletableFuture<?> steer(@NotNull String text);

	/**
	 * Asks the run to stop; returns at once.
	 */
	void stop();
}
