/*
 * Groups linked nodes by the row of the node they are attached to, and returns all nodes linked to
 * rows in an inclusive range. Groups are looked up by current row, so nodes sharing a row share
 * one group.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class LinkIndex {
	private final List<LinkGroup> groups = new ArrayList<>();
	public void addLink(@NotNull final GraphNode node, @NotNull final GraphNode linkedNode) {
		LinkGroup linkGroup = this.findGroup(node.getRow());
		if (linkGroup == null) {
			linkGroup = new LinkGroup(node);
			this.groups.add(linkGroup);
		}
		// A node already in the group, by equals, is not added again.
		if (!linkGroup.links.contains(linkedNode)) {
			linkGroup.links.add(linkedNode);
		}
	}
	@NotNull
	public List linksInRange(final int fromIndex, final int toIndex) {
		// With no matching group the shared empty list is returned, which cannot be added to.
		List links = null;
		for (final LinkGroup group : this.groups) {
			final int row = group.node.getRow();
			if (fromIndex <= row && row <= toIndex) {
				if (links == null) {
					links = new ArrayList();
				}
				links.addAll(group.links);
			}
		}
		return (links != null) ? links : Collections.emptyList();
	}
	@Nullable
	private LinkGroup findGroup(final int row) {
		for (final LinkGroup linkGroup : this.groups) {
			if (linkGroup.node.getRow() == row) {
				return linkGroup;
			}
		}
		return null;
	}
}
