package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Told when the details view shows another entry or branch.
 */
public interface AgentStateListener {
	void onEntryChanged(@NotNull AgentEntry entry);

	void onBranchChanged(@NotNull RepositoryTarget context, @NotNull BranchFilter branchFilter);
}
