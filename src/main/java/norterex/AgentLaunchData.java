package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a run of an agent is started on: the names of the selected refs or files, and a commit.
 */
public record AgentLaunchData(@NotNull List<String> targets, @Nullable CommitId commitId) {
	@NotNull
	public List<String> getTargets() {
		return targets;
	}

	@Nullable
	public CommitId getCommitId() {
		return commitId;
	}
}
