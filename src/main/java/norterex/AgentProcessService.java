package norterex;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/**
 * The agent processes of the program that are still running.
 */
public interface AgentProcessService {

	boolean isIdle();

	/**
	 * Asks every running agent process to stop; returns at once.
	 */
	void stopAll();

	@NotNull
	Collection<AgentSession> getRunningProcesses();
}
