/*
 * Each callback reduces its change to a target, either the entry's filter target or the branch
 * filter's target, and passes it to the launcher's setTarget.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Forwards entry and branch changes to the agent launcher.
 */
class AgentStateForwarder implements AgentStateListener {

    final AgentLauncher launcher;

    AgentStateForwarder(AgentPanel panel, AgentLauncher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void onEntryChanged(@NotNull AgentEntry entry) {
        launcher.setTarget(entry.getFilter().getTarget());
    }

    @Override
    public void onBranchChanged(@NotNull RepositoryTarget context, @NotNull BranchFilter branchFilter) {
        launcher.setTarget(branchFilter.getTarget());
    }
}
