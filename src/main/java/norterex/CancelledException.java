package norterex;

/**
 * Thrown by a {@link ProgressMonitor} once the work has been cancelled.
 */
final class CancelledException extends DiffException {

	CancelledException() {
		super("cancelled");
	}
}
