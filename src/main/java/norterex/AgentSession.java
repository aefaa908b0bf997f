package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A running (or finished) agent process and what it has written so far.
 */
public interface AgentSession {

	/**
	 * @return the lines the agent wrote on standard output and error, in order
	 */
	@NotNull
	List<TranscriptItem> getEntries();
}
