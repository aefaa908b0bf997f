/*
 * A callback with no arguments, run when a selection changes.
 */
package norterex;

@FunctionalInterface
public interface SelectionCallback {
	void selectionChanged();
}
