package norterex;

/**
 * A case the code does not handle was reached, such as an agent type that a switch over the known
 * types does not cover.
 */
public final class SyncNotImplementedException extends RuntimeException {

	public SyncNotImplementedException() {
		super("not implemented");
	}
}
