package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The commit graph of a model: loaded up to a depth, for a head.
 *
 * @param filter the filter the graph is shown with at first
 */
public record LogGraph(@NotNull CommitGraph graph, @NotNull GraphSeeds seeds, @NotNull GraphHead head, boolean fullyLoaded, @Nullable CommitFilter filter) {
	public boolean isFullyLoaded() {
		return fullyLoaded;
	}

	public boolean isEmpty() {
		return graph.getCommits().isEmpty();
	}

	@NotNull
	public GraphHead getHead() {
		return head;
	}

	/** The commit with that id, or that a ref of that name points to. */
	@Nullable
	public GraphCommit findCommit(@NotNull Ref ref) {
		String id = ref.name();
		for (GitRef gitRef : graph.getRefs()) {
			if (gitRef.getName().equals(ref.name())) {
				id = gitRef.getCommitId();
			}
		}
		for (GraphCommit commit : graph.getCommits()) {
			if (commit.getCommitInfo() != null && commit.getCommitInfo().getId().equals(id)) {
				return commit;
			}
		}
		return null;
	}
}
