package norterex;

import java.util.ArrayList;
import java.util.List;

class LinkGroup {
	public final GraphNode node;
	public final List links;
	LinkGroup(final GraphNode node) {
		this.node = node;
		this.links = new ArrayList();
	}
}
