package norterex;

/**
 * Tells a running job whether it should stop.
 */
@FunctionalInterface
public interface CancelToken {
	CancelToken NONE = () -> false;

	boolean isCancelled();
}
