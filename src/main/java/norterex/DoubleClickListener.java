/*
 * Receives a double click: the row object, which may be null, and its x and y position.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

@FunctionalInterface
public interface DoubleClickListener {
	void doubleClicked(@Nullable Object row, int x, int y);
}
