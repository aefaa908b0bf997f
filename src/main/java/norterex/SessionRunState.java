package norterex;

/**
 * Whether the agent process of a session is running.
 */
public enum SessionRunState {
	RUNNING,
	FINISHED
}
