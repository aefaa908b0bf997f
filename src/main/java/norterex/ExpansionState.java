package norterex;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The graph nodes that are expanded.
 */
public final class ExpansionState {
	private final Set<GraphNode> expanded = new HashSet<>();

	public boolean isExpanded(@NotNull GraphNode node) {
		return expanded.contains(node);
	}

	/** @return whether the node was not expanded before */
	public boolean expand(@NotNull GraphNode node) {
		return expanded.add(node);
	}

	/** @return whether the node was expanded before */
	public boolean collapse(@NotNull GraphNode node) {
		return expanded.remove(node);
	}

	@NotNull
	public Set<GraphNode> getExpanded() {
		return Collections.unmodifiableSet(expanded);
	}

	/** @return whether the expanded nodes changed */
	public boolean setExpanded(@NotNull Set<GraphNode> nodes) {
		if (expanded.equals(nodes)) {
			return false;
		}
		expanded.clear();
		expanded.addAll(nodes);
		return true;
	}

	public void clear() {
		expanded.clear();
	}
}
