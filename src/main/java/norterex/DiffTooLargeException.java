/*
 * Thrown when a diff exceeds the allowed size, always with a fixed message.
 */
package norterex;

class DiffTooLargeException extends DiffException {
	public DiffTooLargeException() {
		super("The diff is too large.");
	}
}
