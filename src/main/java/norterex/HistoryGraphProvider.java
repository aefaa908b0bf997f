package norterex;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Computes the History view's graph from a {@link GraphContext}: the loaded commits with the
 * view's options and the context's layout, and the merge in progress on HEAD.
 */
final class HistoryGraphProvider extends AbstractGraphProvider {
	@Nullable private final MergeInfo mergeInfo;

	private HistoryGraphProvider(@NotNull Set<String> refs, boolean shallow, @NotNull Set<String> tags, @Nullable MergeInfo mergeInfo) {
		super(refs, shallow, tags);
		this.mergeInfo = mergeInfo;
	}

	/** The provider for a loaded graph: its refs and tags, whether the repository is shallow and the merge in progress. */
	@NotNull
	static HistoryGraphProvider load(@NotNull Repository repository, @NotNull CommitGraph graph) throws IOException {
		final Set<String> refs = new HashSet<>();
		final Set<String> tags = new HashSet<>();
		for (GitRef ref : graph.getRefs()) {
			refs.add(ref.getName());
			if (ref.getName().startsWith("refs/tags/")) {
				tags.add(ref.getName());
			}
		}
		final File dir = repository.getDirectory();
		return new HistoryGraphProvider(refs, CommitGraph.git(dir, "rev-parse", "--is-shallow-repository").strip().equals("true"), tags, loadMergeInfo(dir));
	}

	@NotNull
	@Override
	public GraphSource createContext(@NotNull GraphContext context) {
		final CommitStore commits = context.getCommitStore();
		return new GraphSource(context.getRepository(), commits.graph(), new LogGraphOptions(OrderMode.DEFAULT, createLayout(context), false, null, LayoutSettings.DEFAULT,
			new RefFilterPolicy(CommitGraphView.hideRefsProp.getValue()), GraphKind.STANDARD, Set.of()), commits.complete(), mergeInfo);
	}

	@NotNull
	@Override
	public LayoutMode createLayout(@NotNull GraphContext context) {
		return context.getDefaultLayout();
	}

	@Nullable
	private static MergeInfo loadMergeInfo(@NotNull File dir) {
		try {
			CommitGraph.git(dir, "rev-parse", "-q", "--verify", "MERGE_HEAD");
		}
		catch (IOException e) {
			return null;
		}
		try {
			return new MergeInfo(CommitGraph.git(dir, "diff", "--name-only", "--diff-filter=U").isBlank() ? MergeState.NONE : MergeState.CONFLICTS);
		}
		catch (IOException e) {
			return new MergeInfo(MergeState.NONE);
		}
	}
}
