/*
 * Ref labels shown as selected; EMPTY stands for no selection, and contains tests membership.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The ref labels shown as selected.
 */
public record RefSelection(@NotNull Set<GraphRef> refs) {
	public static final RefSelection EMPTY = new RefSelection(Set.of());

	public boolean contains(@NotNull GraphRef ref) {
		return refs.contains(ref);
	}
}
