package norterex;

/**
 * Whether a run of a conversation is still writing its output.
 */
public enum RunState {
	IN_PROGRESS,
	FINISHED
}
