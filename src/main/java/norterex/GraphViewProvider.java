/*
 * Supplies the commit graph view to code that needs it later.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

@FunctionalInterface
public interface GraphViewProvider {
	@NotNull
	CommitGraphView getGraphView();
}
