/*
 * Holds one graph node and the nodes recorded as linked to it.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

class LinkGroup {
	public final GraphNode node;
	public final List<GraphNode> links;
	LinkGroup(final GraphNode node) {
		this.node = node;
		this.links = new ArrayList<>();
	}
}
