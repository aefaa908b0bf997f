package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Loads the files changed by a commit (against its first parent) or between two commits with git,
 * and shows them unless a newer selection came meanwhile.
 */
final class CommitFilesLoadTask {
	@NotNull private final CommitFilesUpdater updater;
	@NotNull private final CommitFileSource source1;
	@Nullable private final CommitFileSource source2;
	@NotNull private final AgentPrompt prompt;
	@NotNull private final DisplayOptions displayOptions;
	@NotNull private final DiffOptions diffOptions;
	@NotNull private final CommitGraph graph;
	private final long version;
	private final boolean keep;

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
		this.displayOptions = displayOptions;
		this.diffOptions = diffOptions;
		this.graph = graph;
		this.version = version;
		this.keep = keep;
	}

	/** Runs git; gives the files, or the error text. */
	@NotNull
	ValuePair<List<ChangedFile>, String> load() {
		final List<String> command = new ArrayList<>(source2 == null
			? List.of("diff-tree", "-r", "--root", "--no-commit-id", "--name-status", "-z", source1.getCommit().getId())
			: List.of("diff", "--name-status", "-z", source1.getCommit().getId(), source2.getCommit().getId()));
		command.add(2, displayOptions.detectRenames() ? "-M" : "--no-renames");
		try {
			return new ValuePair<>(parse(CommitGraph.git(diffOptions.repository, command.toArray(String[]::new))), null);
		}
		catch (IOException e) {
			return new ValuePair<>(List.of(), e.getMessage());
		}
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
	void apply(@NotNull List<ChangedFile> files, @Nullable String error) {
		if (updater.version != version) {
			return;
		}
		if (error != null) {
			CommitFilesUpdater.LOGGER.warn(error);
		}
		updater.pending = new PendingLoad(graph.getState(), prompt.getRepository());
		updater.host.showFiles(prompt, source1, source2, files, keep);
		updater.view.setFileCount(files.size());
	}
}
