package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Holds the attributes (filters, ranks) that apply to graph nodes.
 */
public interface NodeAttributeOwner {
	void addAttribute(@NotNull NodeAttribute attribute);
}
