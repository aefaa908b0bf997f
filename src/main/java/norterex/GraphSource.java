package norterex;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A loaded commit graph of a repository with the options it was loaded with.
 */
public final class GraphSource {
	@NotNull private final Repository repository;
	@NotNull private final CommitGraph graph;
	@NotNull private final LogGraphOptions options;
	private final boolean complete;
	@Nullable private final MergeInfo mergeInfo;

	/**
	 * @param complete  whether the graph holds all commits, not only the first up to a limit
	 * @param mergeInfo the merge in progress, if any
	 */
	public GraphSource(@NotNull Repository repository, @NotNull CommitGraph graph, @NotNull LogGraphOptions options, boolean complete, @Nullable MergeInfo mergeInfo) {
		this.repository = repository;
		this.graph = graph;
		this.options = options;
		this.complete = complete;
		this.mergeInfo = mergeInfo;
	}

	@NotNull
	public Repository getRepository() {
		return repository;
	}

	@NotNull
	public CommitGraph getGraph() {
		return graph;
	}

	@NotNull
	public LogGraphOptions getOptions() {
		return options;
	}

	/** All commits loaded, before any filter. */
	@NotNull
	public List<GraphCommit> getHistory() {
		return graph.getCommits();
	}

	public boolean isComplete() {
		return complete;
	}

	@Nullable
	public MergeInfo getMergeInfo() {
		return mergeInfo;
	}

	/** The commit ids of the branches. */
	@NotNull
	public Set<String> getPrimaryRefs() {
		return refNames(true);
	}

	/** The commit ids of the other refs (tags, remotes, ...). */
	@NotNull
	public Set<String> getSecondaryRefs() {
		return refNames(false);
	}

	private Set<String> refNames(boolean branches) {
		final Set<String> names = new HashSet<>();
		for (GitRef ref : graph.getRefs()) {
			if (ref.getName().startsWith("refs/heads/") == branches) {
				names.add(ref.getCommitId());
			}
		}
		return names;
	}
}
