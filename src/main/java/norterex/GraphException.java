package norterex;

/**
 * The commits given to a layout break its assumptions.
 */
public class GraphException extends RuntimeException {
	public GraphException(String message) {
		super(message);
	}
}
