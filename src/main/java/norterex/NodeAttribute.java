package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An attribute of graph nodes, such as a filter or a rank; it registers with its owner.
 */
public abstract class NodeAttribute {
	protected NodeAttribute(@NotNull NodeAttributeOwner parent) {
		parent.addAttribute(this);
	}

	/** The rank of the node by this attribute (lower first), or null if it does not rank it. */
	@Nullable
	public Integer rankOf(Object node) {
		return null;
	}

	/** The rank of the node itself, not of what it stands for; null if it does not rank it. */
	@Nullable
	public Integer rankOfNode(Object node) {
		return null;
	}

	public boolean acceptsObject(Object node) {
		return true;
	}
}
