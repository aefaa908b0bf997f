package norterex;

/**
 * Thrown for an agent type that a switch over the known types does not cover.
 */
public final class SyncNotImplementedException extends RuntimeException {

	public SyncNotImplementedException() {
		super("not implemented for this agent type");
	}
}
