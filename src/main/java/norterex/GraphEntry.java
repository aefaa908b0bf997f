package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An entry of the lane layout's list.
 */
public final class GraphEntry {
	@NotNull private final GraphNode node;

	public GraphEntry(@NotNull GraphNode node) {
		this.node = node;
	}

	@NotNull
	public GraphNode getNode() {
		return node;
	}
}
