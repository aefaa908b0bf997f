package norterex;

/**
 * A job stopped because it was cancelled.
 */
public class CancelledException extends RuntimeException {
}
