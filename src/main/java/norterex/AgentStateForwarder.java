package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Forwards entry and branch changes to the agent launcher.
 */
class AgentStateForwarder implements AgentStateListener {

    final AgentLauncher target;

    AgentStateForwarder(AgentPanel panel, AgentLauncher state) {
        target = state;
    }

    @Override
    public void onEntryChanged(@NotNull AgentEntry entry) {
        target.setTarget(entry.getFilter().getTarget());
    }

    @Override
    public void onBranchChanged(@NotNull RepositoryTarget context, @NotNull BranchFilter branchFilter) {
        target.setTarget(branchFilter.getTarget());
    }
}
