package norterex;

/**
 * What happened to an agent run.
 */
public enum EventKind {
	STARTED,
	OUTPUT,
	FINISHED
}
