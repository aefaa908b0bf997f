package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A commit of the commit graph, with its parents and node.
 */
public final class GraphCommit {
	@Nullable private final CommitInfo commitInfo;
	@Nullable private final Object syntheticInfo;
	private final List<GraphCommit> parents = new ArrayList<>();
	private final CommitNode node = new CommitNode(this);
	private CommitState state = CommitState.NONE;
	private boolean stash;

	/**
	 * @param syntheticInfo what a row stands for that is no commit of Git (then commitInfo is null)
	 */
	public GraphCommit(@Nullable CommitInfo commitInfo, @Nullable Object syntheticInfo) {
		this.commitInfo = commitInfo;
		this.syntheticInfo = syntheticInfo;
	}

	@Nullable
	public CommitInfo getCommitInfo() {
		return commitInfo;
	}

	@Nullable
	public Object getSyntheticInfo() {
		return syntheticInfo;
	}

	/** The parents, first parent first. */
	@NotNull
	public List<GraphCommit> getParents() {
		return parents;
	}

	@NotNull
	public CommitNode getNode() {
		return node;
	}

	@Nullable
	public CommitState getState() {
		return state;
	}

	void setState(@NotNull CommitState state) {
		this.state = state;
	}

	void setStash(boolean stash) {
		this.stash = stash;
	}

	/** Edges from a stash to its index and untracked-files commits are grayed. */
	public boolean hasGrayedEdgeTo(@NotNull GraphCommit parent) {
		return stash && parents.indexOf(parent) > 0;
	}

	public boolean hasGrayedEdgeFrom(@NotNull GraphCommit child) {
		return child.hasGrayedEdgeTo(this);
	}

	@Override
	public String toString() {
		return String.valueOf(commitInfo != null ? commitInfo : syntheticInfo);
	}
}
