package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The diff between two commits: the files that differ from the other (older) commit to the
 * commit.
 */
final class CommitDiffBuilder {

	static final String EMPTY_TREE = "4b825dc642cb6eb9a060e54bf8d69288fbee4904";

	private final Commit commit;
	@Nullable
	private final Commit otherCommit;
	private final List<String> files;

	private CommitDiffBuilder(@NotNull Commit commit, @Nullable Commit otherCommit, @NotNull List<String> files) {
		this.commit = commit;
		this.otherCommit = otherCommit;
		this.files = files;
	}

	@NotNull
	static CommitDiffBuilder create(@NotNull Commit commit, @NotNull Commit otherCommit, @NotNull DiffOptions options) throws DiffException {
		return new CommitDiffBuilder(commit, otherCommit, changedFiles(options, otherCommit.getId(), commit));
	}

	@NotNull
	Commit getCommit() {
		return commit;
	}

	@Nullable
	Commit getOtherCommit() {
		return otherCommit;
	}

	@NotNull
	List<String> getFiles() {
		return files;
	}

	/**
	 * @return the old revision of a diff source: the other commit, else the commit's first parent
	 * (null for a root commit)
	 */
	@Nullable
	static String oldRevision(@NotNull DiffSource source) {
		final Commit other = source.getOtherCommit();
		return other != null ? other.getId() : source.getCommit().getFirstParent();
	}

	/**
	 * @return the paths of the files that a diff source changes
	 */
	@NotNull
	static List<String> changedFiles(@NotNull DiffOptions options, @NotNull DiffSource source) throws DiffException {
		return changedFiles(options, oldRevision(source), source.getCommit());
	}

	@NotNull
	private static List<String> changedFiles(@NotNull DiffOptions options, @Nullable String oldRevision, @NotNull Commit commit) throws DiffException {
		final String base = oldRevision != null ? oldRevision : EMPTY_TREE;
		final String output = commit.isWorkingTree()
				? GitCli.run(options.repository, "diff", "--name-only", "-z", base, "--")
				: GitCli.run(options.repository, "diff", "--name-only", "-z", base, commit.getId(), "--");
		final List<String> files = new ArrayList<>();
		for (String path : output.split("\0")) {
			if (!path.isEmpty()) {
				files.add(path);
			}
		}
		return files;
	}
}
