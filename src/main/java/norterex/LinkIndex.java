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
		if (!linkGroup.links.contains(linkedNode)) {
			linkGroup.links.add(linkedNode);
		}
	}
	@NotNull
	public List linksInRange(final int fromIndex, final int toIndex) {
		List array = null;
		for (final LinkGroup o : this.groups) {
			final int row = o.node.getRow();
			if (fromIndex <= row && row <= toIndex) {
				if (array == null) {
					final ArrayList e = new ArrayList();
					array = e;
				}
				array.addAll(o.links);
			}
		}
		final List emptyList = (array != null) ? array : Collections.emptyList();
		return emptyList;
	}
	@Nullable
	private LinkGroup findGroup(final int i) {
		for (final LinkGroup linkGroup : this.groups) {
			if (linkGroup.node.getRow() == i) {
				return linkGroup;
			}
		}
		return null;
	}
}
