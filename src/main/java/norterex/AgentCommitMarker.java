/*
 * Finds the commits that a session worktree's tip reaches and HEAD does not. findTip asks git for
 * the HEAD hash of the session's managed worktree. commitsOf looks that hash up in the loaded
 * commit list. It then removes the ancestors of head from the ancestors of the tip. Both ancestor
 * sets come from reach, which walks parent links.
 */
package norterex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Marks the selected agent's commits: those its tip (the HEAD of the session's worktree) reaches
 * and HEAD does not.
 */
public final class AgentCommitMarker {

	@Nullable
	private final CommitId tip;

	public AgentCommitMarker(@Nullable CommitId tip) {
		this.tip = tip;
	}

	@NotNull
	Set<GraphCommit> mark(@NotNull List<GraphCommit> commits, @Nullable GraphCommit head) {
		return commitsOf(tip, commits, head);
	}

	@NotNull
	static Set<GraphCommit> commitsOf(@Nullable CommitId tip, @NotNull List<GraphCommit> commits, @Nullable GraphCommit head) {
		// The tip is matched by hash against each commit's info, and commits without info are
		// skipped; a tip that is not in the list leaves start null, so nothing is marked.
		final GraphCommit start = tip == null ? null
			: commits.stream().filter(commit -> commit.getCommitInfo() != null && commit.getCommitInfo().getId().equals(tip.hash())).findFirst().orElse(null);
		final Set<GraphCommit> marked = reach(start);
		// With C→B→A as HEAD and D→B→A as the tip, reach gives {D,B,A} minus {C,B,A}, leaving {D}.
		marked.removeAll(reach(head));
		return marked;
	}

	/**
	 * @return the commit at the HEAD of the session's managed worktree; null when the session has none
	 */
	@Nullable
	public static CommitId findTip(@NotNull Path repository, @NotNull String sessionId) throws IOException, DiffException {
		final Path gitDir = SnapshotLoader.gitDir(repository);
		final Path worktree = gitDir != null ? AgentPaths.resolveWorkingDirectory(repository, gitDir, sessionId, true) : null;
		// A missing git dir, worktree or directory yields null without running git.
		final byte[] hash = worktree != null && Files.isDirectory(worktree) ? GitCli.tryRun(worktree.toFile(), "rev-parse", "--verify", "--quiet", "HEAD") : null;
		// strip drops the trailing newline of git's output.
		return hash != null ? new CommitId(new String(hash, StandardCharsets.UTF_8).strip()) : null;
	}

	@NotNull
	private static Set<GraphCommit> reach(@Nullable GraphCommit start) {
		final Set<GraphCommit> reached = new HashSet<>();
		final Deque<GraphCommit> pending = new ArrayDeque<>();
		if (start != null) {
			pending.add(start);
		}
		while (!pending.isEmpty()) {
			final GraphCommit commit = pending.pop();
			// add is false for a commit already reached, so ancestors shared through merges are
			// walked only once.
			if (reached.add(commit)) {
				pending.addAll(commit.getParents());
			}
		}
		return reached;
	}
}
