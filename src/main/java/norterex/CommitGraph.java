package norterex;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The commits of a repository as a graph, loaded with the git command line: every commit
 * reachable from a ref, children before parents, with its refs and lines to its parents.
 */
public final class CommitGraph implements HasNodeCache {
	private static final ActionLog LOG = Resources.getLogger("norterex.log.graph");

	private final List<GraphCommit> commits;
	private final List<GitRef> refs;
	private final NodeCache nodeCache = new NodeCache();
	@Nullable private final GraphCommit head;
	private final boolean workingTree;

	CommitGraph(@NotNull List<GraphCommit> commits, @NotNull List<GitRef> refs, @Nullable GraphCommit head, boolean workingTree) {
		this.commits = commits;
		this.refs = refs;
		this.head = head;
		this.workingTree = workingTree;
		for (GraphCommit commit : commits) {
			nodeCache.put(commit);
			for (GraphCommit parent : commit.getParents()) {
				commit.getNode().getParentNodes().add(parent.getNode());
				new GraphLine(commit.getNode(), parent.getNode(), null);
			}
		}
	}

	/**
	 * Loads the history of all refs with {@code git log --topo-order} and the refs with
	 * {@code git for-each-ref}.
	 */
	@NotNull
	public static CommitGraph load(@NotNull File repository) throws IOException {
		return load(repository, 0, false);
	}

	/**
	 * @param limit       the most commits to load, 0 for all
	 * @param workingTree whether the work tree has changes: then a row for them stands on top of HEAD
	 */
	@NotNull
	public static CommitGraph load(@NotNull File repository, int limit, boolean workingTree) throws IOException {
		final long start = System.currentTimeMillis();
		final Map<String, GraphCommit> byId = new HashMap<>();
		final Map<GraphCommit, String[]> parentIds = new HashMap<>();
		final List<GraphCommit> commits = new ArrayList<>();
		GraphCommit head = null;
		final String log = git(repository, "log", "--all", "--topo-order", "--decorate=full", "--max-count=" + (limit > 0 ? limit : -1), "--format=%H%x1f%P%x1f%ct%x1f%D%x1f%s%x1f%B%x1e");
		for (String record : log.split("\u001e")) {
			final String[] fields = record.strip().split("\u001f", -1);
			if (fields.length < 5 || fields[0].isEmpty()) {
				continue;
			}
			final GraphCommit commit = new GraphCommit(new CommitInfo(fields[0], Long.parseLong(fields[2]), fields[4], fields.length > 5 ? fields[5].strip() : fields[4]), null);
			byId.put(fields[0], commit);
			parentIds.put(commit, fields[1].isEmpty() ? new String[0] : fields[1].split(" "));
			commits.add(commit);
			for (String decoration : fields[3].split(", ")) {
				if (decoration.equals("HEAD") || decoration.startsWith("HEAD -> ")) {
					commit.setState(CommitState.HEAD);
					head = commit;
				}
			}
		}
		for (GraphCommit commit : commits) {
			for (String parentId : parentIds.get(commit)) {
				final GraphCommit parent = byId.get(parentId);
				if (parent != null) {
					commit.getParents().add(parent);
				}
			}
		}

		if (workingTree && head != null) {
			final GraphCommit changes = new GraphCommit(new CommitInfo("", System.currentTimeMillis() / 1000, "Working tree", "Working tree"),
				new Commit(null, List.of(head.getCommitInfo().getId())));
			changes.getParents().add(head);
			commits.addFirst(changes);
		}

		final List<GitRef> refs = new ArrayList<>();
		for (String line : git(repository, "for-each-ref", "--format=%(objectname)%09%(*objectname)%09%(refname)%09%(symref)").split("\n")) {
			final String[] fields = line.split("\t", -1);
			if (fields.length < 3) {
				continue;
			}
			final GitRef ref = new GitRef(fields[2], fields[1].isEmpty() ? fields[0] : fields[1], fields.length > 3 && !fields[3].isEmpty() ? fields[3] : null);
			refs.add(ref);
			final GraphCommit commit = byId.get(ref.getCommitId());
			if (commit != null) {
				commit.getNode().getRefs().add(new NodeRef(ref));
				if (ref.getName().equals("refs/stash")) {
					commit.setStash(true);
				}
			}
		}
		Timing.log(start, System.currentTimeMillis(), () -> "loading " + commits.size() + " commits", LOG);
		return new CommitGraph(commits, refs, head, workingTree);
	}

	/** The commits, children before parents. */
	@NotNull
	public List<GraphCommit> getCommits() {
		return Collections.unmodifiableList(commits);
	}

	@NotNull
	public List<GitRef> getRefs() {
		return refs;
	}

	/** Whether the work tree had changes when the graph was loaded. */
	public boolean hasWorkingTreeChanges() {
		return workingTree;
	}

	/** The state the graph was loaded in: its refs; a new load gives a new state. */
	@NotNull
	public Object getState() {
		return refs;
	}

	/** The commit checked out, if it is in the graph. */
	@Nullable
	public GraphCommit getHead() {
		return head;
	}

	@Nullable
	public CommitNode findNode(@NotNull CommitInfo commit) {
		return nodeCache.find(commit);
	}

	@NotNull
	@Override
	public NodeCache getNodeCache() {
		return nodeCache;
	}

	/** Runs git in the repository and returns its output. */
	@NotNull
	static String git(@NotNull File repository, @NotNull String... args) throws IOException {
		try {
			return GitCli.run(repository, args);
		}
		catch (DiffException e) {
			throw new IOException(e.getMessage(), e);
		}
	}
}
