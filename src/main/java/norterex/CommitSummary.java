package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The history of HEAD in numbers: how many commits it has, and on which branch.
 */
public record CommitSummary(int commitCount, @NotNull BranchInfo branchInfo) {
	public int getCommitCount() {
		return commitCount;
	}

	@NotNull
	public BranchInfo getBranchInfo() {
		return branchInfo;
	}
}
