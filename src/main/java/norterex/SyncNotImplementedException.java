package norterex;

/**
 * A case the code does not handle was reached.
 */
final class SyncNotImplementedException extends RuntimeException {

	SyncNotImplementedException() {
		super("not implemented");
	}
}
