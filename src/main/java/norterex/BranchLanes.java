package norterex;

import java.util.BitSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The preferred lanes of a commit graph's commits: a first-parent chain keeps one lane from its
 * tip down to where it meets another chain; a new chain takes the lowest lane free at its tip.
 * The checked-out commit's first-parent chain is pinned to lane 0. Where the model ranks the tips
 * (Git-Flow branch types), the first-ranked tip's chain is pinned instead, and a new chain takes a
 * lane right of those of the chains ranked before its tip.
 */
public final class BranchLanes implements RowLookup, IndexResolver {
	/** The lanes kept for the chains of one rank. */
	private static final int RANK_LANES = 1000;
	private final Map<Object, Integer> lanes = new HashMap<>();
	private final Set<Object> pinned = new HashSet<>();

	public BranchLanes(@NotNull CommitGraph graph, @Nullable GraphModel ranks) {
		GraphCommit tip = graph.getHead();
		Integer tipRank = null;
		for (GraphCommit commit : graph.getCommits()) {
			final Integer rank = ranks != null ? ranks.rankOf(commit.getNode()) : null;
			if (rank != null && (tipRank == null || rank < tipRank)) {
				tip = commit;
				tipRank = rank;
			}
		}
		for (GraphCommit commit = tip; commit != null && pinned.add(commit); ) {
			commit = commit.getParents().isEmpty() ? null : commit.getParents().getFirst();
		}
		final int firstFreeLane = pinned.isEmpty() ? 0 : 1;
		final Map<GraphCommit, Integer> reserved = new HashMap<>();
		final BitSet used = new BitSet();
		for (GraphCommit commit : graph.getCommits()) {
			final Integer reservedLane = reserved.remove(commit);
			final int lane;
			if (pinned.contains(commit)) {
				lane = 0;
				if (reservedLane != null && reservedLane != 0) {
					used.clear(reservedLane);
				}
			}
			else if (reservedLane != null) {
				lane = reservedLane;
			}
			else {
				// ranked, a chain's lane lies among those of its tip's rank; unranked tips come after the six ranks
				final Integer rank = tipRank != null ? ranks.rankOf(commit.getNode()) : null;
				lane = used.nextClearBit(firstFreeLane + (tipRank == null ? 0 : rank != null ? rank : 6) * RANK_LANES);
				used.set(lane);
			}
			lanes.put(commit, lane);

			final List<GraphCommit> parents = commit.getParents();
			final GraphCommit firstParent = parents.isEmpty() ? null : parents.getFirst();
			if (firstParent != null && !reserved.containsKey(firstParent) && !pinned.contains(firstParent)) {
				reserved.put(firstParent, lane);
			}
			else {
				used.clear(lane);
			}
		}
	}

	/** The preferred lane; {@link Integer#MAX_VALUE} for a commit outside the graph. */
	@Override
	public int indexOf(@NotNull Object commit) {
		return lanes.getOrDefault(commit, Integer.MAX_VALUE);
	}

	/** The lane of the branch a link belongs to: the child's for its first parent, else the parent's. */
	@Override
	public int indexOfBetween(@NotNull Object commit, @NotNull Object parent) {
		final List<GraphCommit> parents = ((GraphCommit) commit).getParents();
		return !parents.isEmpty() && parents.getFirst() == parent ? indexOf(commit) : indexOf(parent);
	}

	@Nullable
	@Override
	public Integer laneOf(@NotNull Object commit) {
		return pinned.contains(commit) ? 0 : null;
	}

	/** A merge, where lines part towards its parents. */
	@Override
	public boolean isBranchPoint(@NotNull Object commit) {
		return ((GraphCommit) commit).getParents().size() > 1;
	}
}
