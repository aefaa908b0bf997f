package norterex;

/**
 * The stream an agent wrote a line to.
 */
public enum OutputChannel {
	STDOUT, STDERR
}
