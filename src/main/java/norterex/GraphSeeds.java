package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * What the graph is loaded from: how many commits, and a revision that must be in it.
 */
public record GraphSeeds(int depth, @Nullable Ref revision) {
	public static final GraphSeeds EMPTY = new GraphSeeds(HistoryView.PAGE_SIZE, null);

	public GraphSeeds resolve(@Nullable Ref wanted) {
		return wanted == null ? this : new GraphSeeds(depth, wanted);
	}
}
