package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Loads the diff sources of a commit (against its first parent), of the working tree (against HEAD)
 * or of two commits (between both, or both separately), and the files each changes, with git; it
 * shows them unless a newer selection came meanwhile.
 */
final class CommitFilesLoadTask {
	@NotNull private final CommitFilesUpdater updater;
	@NotNull private final CommitFileSource source1;
	@Nullable private final CommitFileSource source2;
	@NotNull private final AgentPrompt prompt;
	@Nullable private final CommitNode node1;
	@Nullable private final CommitNode node2;
	@NotNull private final DisplayOptions displayOptions;
	@NotNull private final DiffOptions diffOptions;
	@NotNull private final CommitGraph graph;
	private final long version;
	private final boolean keep;
	private final List<ValuePair<DiffSourceProvider, List<ValuePair<DiffSource, ChangedFile>>>> choices = new ArrayList<>();

	/**
	 * @param node1   the node of the first commit, null when the graph does not show it
	 * @param pending the load done before, replaced by this one
	 */
	CommitFilesLoadTask(@NotNull CommitFilesUpdater updater, @NotNull CommitFileSource source1, @Nullable CommitFileSource source2, @NotNull AgentPrompt prompt,
		@Nullable CommitNode node1, @Nullable CommitNode node2, @NotNull DisplayOptions displayOptions, @NotNull DiffOptions diffOptions, @NotNull CommitGraph graph,
		@Nullable PendingLoad pending, long version, boolean keep) {
		this.updater = updater;
		this.source1 = source1;
		this.source2 = source2;
		this.prompt = prompt;
		this.node1 = node1;
		this.node2 = node2;
		this.displayOptions = displayOptions;
		this.diffOptions = diffOptions;
		this.graph = graph;
		this.version = version;
		this.keep = keep;
	}

	/** Runs git; gives the error text, if any. */
	@Nullable
	String load() {
		try {
			final Commit commit1 = commit(source1, node1);
			final Commit commit2 = source2 != null ? commit(source2, node2) : null;
			// source1 is the older of two commits
			for (DiffSourceProvider provider : commit2 == null ? List.of(new SingleCommitSource(commit1, null))
				: List.of(CommitDiffSource.create(commit2, commit1, diffOptions), new SeparateCommitsProvider(List.of(commit2, commit1)))) {
				final List<ValuePair<DiffSource, ChangedFile>> files = new ArrayList<>();
				for (DiffSource source : provider.getDiffSources()) {
					for (ChangedFile file : files(source)) {
						files.add(new ValuePair<>(source, file));
					}
				}
				choices.add(new ValuePair<>(provider, files));
			}
			return null;
		}
		catch (IOException | DiffException e) {
			choices.clear();
			return e.getMessage();
		}
	}

	/** The commit of a source: the working tree for the working-tree row, else the commit with its parents. */
	@NotNull
	private Commit commit(@NotNull CommitFileSource source, @Nullable CommitNode node) throws IOException {
		if (node != null && ((GraphCommit) node.getCommit()).getSyntheticInfo() instanceof Commit workingTree) {
			return workingTree;
		}
		final List<String> ids = new ArrayList<>(List.of(CommitGraph.git(diffOptions.repository, "rev-list", "--parents", "-n1", source.getCommit().getId()).strip().split(" ")));
		return new Commit(ids.removeFirst(), ids);
	}

	/** The files a diff source changes; for the working tree also the untracked files, as "?". */
	@NotNull
	private List<ChangedFile> files(@NotNull DiffSource source) throws IOException {
		final String old = CommitDiffBuilder.oldRevision(source);
		final Commit commit = source.getCommit();
		final List<String> command = new ArrayList<>(List.of("diff", "--name-status", displayOptions.detectRenames() ? "-M" : "--no-renames", "-z",
			old != null ? old : CommitDiffBuilder.EMPTY_TREE));
		if (!commit.isWorkingTree()) {
			command.add(commit.getId());
		}
		final List<ChangedFile> files = parse(CommitGraph.git(diffOptions.repository, command.toArray(String[]::new)));
		if (commit.isWorkingTree()) {
			for (String path : CommitGraph.git(diffOptions.repository, "ls-files", "--others", "--exclude-standard", "-z").split("\0")) {
				if (!path.isEmpty()) {
					files.add(new ChangedFile("?", path, null));
				}
			}
		}
		return files;
	}

	/** The output of {@code --name-status -z}: status, path and, for renames and copies, the new path. */
	@NotNull
	static List<ChangedFile> parse(@NotNull String output) {
		final List<ChangedFile> files = new ArrayList<>();
		final String[] parts = output.split("\0");
		for (int i = 0; i + 1 < parts.length; i += 2) {
			final String status = parts[i].substring(0, 1);
			if ((status.equals("R") || status.equals("C")) && i + 2 < parts.length) {
				files.add(new ChangedFile(status, parts[i + 2], parts[i + 1]));
				i++;
			}
			else {
				files.add(new ChangedFile(status, parts[i + 1], null));
			}
		}
		return files;
	}

	/** Shows the files unless the selection changed since this load was made. */
	void apply(@Nullable String error) {
		if (updater.version != version) {
			return;
		}
		if (error != null) {
			CommitFilesUpdater.LOGGER.warn(error);
		}
		updater.pending = new PendingLoad(graph.getState(), prompt.getRepository());
		updater.host.showFiles(prompt, source1, source2, choices, keep);
	}
}
