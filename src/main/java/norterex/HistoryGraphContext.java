/*
 * Gathers what the History graph is computed from by running git several times in the constructor
 * and keeping the results in final fields. Upstream and push branches, configuration, fetch URLs
 * of remotes, stashes and submodule paths are read once and served unchanged. Commit, ref and node
 * views are built afresh from the loaded LogGraph on every call. getCacheKey hands this context
 * back to the provider's createContext to derive the key.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The data the History view's graph is computed from: the loaded commit graph with its refs and
 * HEAD, and what git tells of the repository (the branches HEAD tracks and pushes to, its
 * configuration, remotes, Git-Flow branch types, stashes and submodules).
 */
final class HistoryGraphContext implements GraphContext {
	@NotNull private final Repository repository;
	@NotNull private final LogGraph loaded;
	@NotNull private final GraphSettings graphSettings;
	@NotNull private final AbstractGraphProvider provider;
	private final boolean bare;
	@Nullable private final BranchInfo trackedBranch;
	@Nullable private final BranchInfo pushBranch;
	@NotNull private final RepositorySettings settings;
	@NotNull private final RemoteRegistry remotes;
	@Nullable private final GitFlowBranchTypes gitFlowBranchTypes;
	@NotNull private final StashList stashes;
	@Nullable private final SubmoduleInfo submoduleInfo;

	/**
	 * Loads with git what the loaded graph does not hold.
	 *
	 * @param provider the provider that computes the graph from this context
	 */
	HistoryGraphContext(@NotNull Repository repository, @NotNull LogGraph loaded, @NotNull GraphSettings graphSettings, @NotNull AbstractGraphProvider provider)
		throws IOException {
		this.repository = repository;
		this.loaded = loaded;
		this.graphSettings = graphSettings;
		this.provider = provider;
		final File dir = repository.getDirectory();
		// The command prints true or false plus a newline, so the output is stripped before it is
		// compared.
		bare = CommitGraph.git(dir, "rev-parse", "--is-bare-repository").strip().equals("true");
		// Reads from loaded, which must already be assigned above.
		final BranchInfo current = getCurrentBranch();
		// Only a branch under refs/heads/ is looked up; a detached HEAD gives an empty array and
		// so no tracked or push branch. stripTrailing matters: with neither set, the output "\t\n"
		// becomes "", which splits to [""].
		final String[] upstream = current != null && current.name().startsWith("refs/heads/")
			? CommitGraph.git(dir, "for-each-ref", "--format=%(upstream)%09%(push)", current.name()).stripTrailing().split("\t") : new String[0];
		// For "\trefs/remotes/o/b" (push set, no upstream), the leading tab survives and the split
		// gives ["", "refs/remotes/o/b"]: the tracked branch is null and the push branch is set.
		trackedBranch = upstream.length > 0 && !upstream[0].isEmpty() ? new BranchInfo(upstream[0]) : null;
		pushBranch = upstream.length > 1 ? new BranchInfo(upstream[1]) : null;
		settings = new RepositorySettings(config(dir, "--list"));
		final Map<String, String> urls = new HashMap<>();
		// Each line reads "<name>\t<url> (fetch)" or "... (push)". Only fetch lines are kept, with
		// the suffix cut off, so each remote maps to its fetch URL.
		for (String line : CommitGraph.git(dir, "remote", "-v").split("\n")) {
			final String[] fields = line.split("\t");
			if (fields.length == 2 && fields[1].endsWith(" (fetch)")) {
				urls.put(fields[0], fields[1].substring(0, fields[1].length() - " (fetch)".length()));
			}
		}
		remotes = new RemoteRegistry(urls);
		gitFlowBranchTypes = GitFlowBranchTypes.load(dir);
		final List<String> stashIds = new ArrayList<>();
		// Empty output splits to a single empty string, which the check below skips.
		for (String id : CommitGraph.git(dir, "stash", "list", "--format=%H").split("\n")) {
			if (!id.isEmpty()) {
				stashIds.add(id);
			}
		}
		stashes = new StashList(stashIds);
		// Only with a .gitmodules file is submodule info built; without one it stays null and
		// hasSubmodules is false.
		if (new File(dir, ".gitmodules").isFile()) {
			final Map<String, String> paths = new HashMap<>();
			config(dir, "--file", ".gitmodules", "--list").forEach((key, value) -> {
				// A key "submodule.lib.path" with value "ext/lib" maps the name "lib" to
				// "ext/lib"; other keys of the file are ignored.
				if (key.startsWith("submodule.") && key.endsWith(".path")) {
					paths.put(key.substring("submodule.".length(), key.length() - ".path".length()), value);
				}
			});
			submoduleInfo = new SubmoduleInfo(paths);
		}
		else {
			submoduleInfo = null;
		}
	}

	/** The values by key that {@code git config <args>} lists. */
	@NotNull
	private static Map<String, String> config(@NotNull File dir, @NotNull String... args) throws IOException {
		// Prepends "config" to the given arguments, for example config --file .gitmodules --list.
		final List<String> command = new ArrayList<>(List.of("config"));
		command.addAll(List.of(args));
		final Map<String, String> values = new HashMap<>();
		for (String line : CommitGraph.git(dir, command.toArray(String[]::new)).split("\n")) {
			// Splits at the first '=', so "a.b=x=y" gives key "a.b" and value "x=y". Lines without
			// '=', or starting with it, are dropped, and a repeated key keeps its last value.
			final int equals = line.indexOf('=');
			if (equals > 0) {
				values.put(line.substring(0, equals), line.substring(equals + 1));
			}
		}
		return values;
	}

	@NotNull
	@Override
	public Repository getRepository() {
		return repository;
	}

	@Override
	public boolean isBare() {
		return bare;
	}

	@Override
	public boolean hasSubmodules() {
		return submoduleInfo != null;
	}

	@NotNull
	@Override
	public Set<String> getRefNames() {
		// The set comes from a freshly built map, so it does not follow later changes to the
		// graph.
		return getRefMap().keySet();
	}

	@NotNull
	@Override
	public CommitStore getCommitStore() {
		// A new store is made on each call and carries whether the loaded graph is fully loaded.
		return new CommitStore(loaded.graph(), loaded.isFullyLoaded());
	}

	@NotNull
	@Override
	public List<GraphCommit> getCommits() {
		return loaded.graph().getCommits();
	}

	@NotNull
	@Override
	public GraphSettings getGraphSettings() {
		return graphSettings;
	}

	@NotNull
	@Override
	public RefStore getRefStore() {
		return new RefStore(loaded.graph().getRefs());
	}

	/** HEAD's branch, or its commit when detached. */
	@Nullable
	@Override
	public BranchInfo getCurrentBranch() {
		final Ref head = loaded.getHead().getRef();
		return head != null ? new BranchInfo(head.name()) : null;
	}

	@Nullable
	@Override
	public BranchInfo getTrackedBranch() {
		return trackedBranch;
	}

	@Nullable
	@Override
	public BranchInfo getPushBranch() {
		return pushBranch;
	}

	/** HEAD at its commit, a symbolic ref to its branch unless detached; null without commits. */
	@Nullable
	@Override
	public GitRef getHeadRef() {
		final GraphCommit head = loaded.graph().getHead();
		final BranchInfo branch = getCurrentBranch();
		// Only a name starting with "refs/" becomes the symbolic target; any other name leaves
		// HEAD non-symbolic.
		return head != null ? new GitRef("HEAD", head.getCommitInfo().getId(), branch != null && branch.name().startsWith("refs/") ? branch.name() : null) : null;
	}

	@NotNull
	@Override
	public Map<String, GitRef> getRefMap() {
		final Map<String, GitRef> refs = new HashMap<>();
		// Refs sharing a name collapse to the last one listed.
		for (GitRef ref : loaded.graph().getRefs()) {
			refs.put(ref.getName(), ref);
		}
		return refs;
	}

	@NotNull
	@Override
	public RepositorySettings getSettings() {
		return settings;
	}

	@NotNull
	@Override
	public RemoteRegistry getRemotes() {
		return remotes;
	}

	@NotNull
	@Override
	public NodeFactory getNodeFactory() {
		return new NodeFactory(loaded.graph().getNodeCache());
	}

	@Nullable
	@Override
	public GitFlowBranchTypes getGitFlowBranchTypes() {
		return gitFlowBranchTypes;
	}

	@NotNull
	@Override
	public StashList getStashes() {
		return stashes;
	}

	@Nullable
	@Override
	public SubmoduleInfo getSubmoduleInfo() {
		return submoduleInfo;
	}

	/** The key of the graph the provider computes from this context, with the loaded depth and first filter. */
	@NotNull
	@Override
	public GraphCacheKey getCacheKey() {
		// Builds the source through the provider, the way HistoryView does. The key then uses
		// empty sets for the collections that rebuildRows fills with selection markers, so the two
		// keys differ as soon as something is selected or expanded.
		final GraphSource source = provider.createContext(this);
		final LogGraphOptions options = source.getOptions();
		return new GraphCacheKey(source, Set.of(), Set.of(), Set.of(), options.getPolicy(), options.getOrderMode(), options.getLayoutMode(), options.isOnlyReachable(),
			loaded.filter(), options.getLayout(), options.getKind(), Set.of(), loaded.seeds().depth(), HistoryView.PAGE_SIZE);
	}

	/** Lanes by branch, the only layout there is. */
	@NotNull
	@Override
	public LayoutMode getDefaultLayout() {
		return LayoutMode.DEFAULT;
	}
}
