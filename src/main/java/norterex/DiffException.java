package norterex;

/**
 * A diff could not be computed.
 */
public class DiffException extends Exception {
}
