package norterex;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Colours a commit graph by branch: every commit takes the colour of its lane's branch, a line to
 * a first parent the colour of the commit it starts at, a line to another parent that of the
 * parent's branch (or of the merge, if merge lines inherit).
 */
public final class PartialColorizer {
	@NotNull private final GraphSettings settings;
	@NotNull private final BiFunction<ColorKey, NodeColorSet, LineColors> colorizer;
	private final boolean mergeLinesInherit;
	private final Map<GraphCommit, LineColoring> commitColorings = new HashMap<>();
	private final Map<LineKey, LineColoring> lineColorings = new HashMap<>();

	public PartialColorizer(@NotNull GraphSettings settings, @NotNull BiFunction<ColorKey, NodeColorSet, LineColors> colorizer, boolean mergeLinesInherit) {
		this.settings = settings;
		this.colorizer = colorizer;
		this.mergeLinesInherit = mergeLinesInherit;
	}

	public void setGraph(@Nullable CommitGraph graph) {
		commitColorings.clear();
		lineColorings.clear();
		if (graph == null) {
			return;
		}
		final BranchLanes lanes = new BranchLanes(graph, null);
		for (GraphCommit commit : graph.getCommits()) {
			final int lane = lanes.indexOf(commit);
			commitColorings.put(commit, new LineColoring(getKeyColors(new ColorKey(lane)), lane, lane));
		}
		for (GraphCommit commit : graph.getCommits()) {
			final List<GraphCommit> parents = commit.getParents();
			for (GraphLine line : commit.getNode().getLines()) {
				if (line.getStartNode() != commit.getNode()) {
					continue;
				}
				final GraphCommit parent = (GraphCommit) line.getTargetCommit();
				final boolean inherit = parents.getFirst() == parent || mergeLinesInherit;
				final LineColoring coloring = commitColorings.get(inherit ? commit : parent);
				line.getColoringRef().set(coloring);
				lineColorings.put(new LineKey(commit, parent), coloring);
			}
		}
	}

	@Nullable
	public LineColoring getCommitColoring(@NotNull GraphCommit commit) {
		return commitColorings.get(commit);
	}

	/** The colours of the line, else of the fallback line; null if neither is known. */
	@Nullable
	public LineColors getLineColors(@NotNull LineKey key, @Nullable LineKey fallback) {
		LineColoring coloring = lineColorings.get(key);
		if (coloring == null && fallback != null) {
			coloring = lineColorings.get(fallback);
		}
		return coloring != null ? coloring.colors : null;
	}

	@NotNull
	public LineColors getKeyColors(@NotNull ColorKey key) {
		return colorizer.apply(key, settings.getNodeColors());
	}

	@NotNull
	public static LineColors defaultColors(@NotNull ColorKey key, @NotNull NodeColorSet nodeColors) {
		return nodeColors.get(key.index());
	}
}
