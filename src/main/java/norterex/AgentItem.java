package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class AgentItem extends SelectionAction {
  @NotNull
  private final AgentType agent;

  final AgentPanel owner;
  AgentItem(AgentPanel owner, @NotNull AgentType agent) {
    super(owner.agentsModel, new ViewType[] {ViewType.history});
    this.owner = owner;
    this.agent = agent;
    updateEnabled();
  }

  @Override
  protected boolean isEnabled(@NotNull ActionContext sel, @Nullable ActionEvent selectionType) {
    return owner.context.session().getFeatures().getAgentSettings(agent).isEnabled() &&
            findAgentData(sel) != null;
  }

  @Override
  protected void perform(@NotNull ActionContext sel, @Nullable ActionEvent selectionType) {
    AgentLaunchData data = Checks.notNull(findAgentData(sel));
    owner.agentState.launch(agent, data.getTargets(), data.getCommitId());
  }

  final void refreshAgent() {
    unregister();
    setEnabled(false);
  }

  private static @Nullable AgentLaunchData findAgentData(@NotNull ActionContext sel) {
    AgentSelection selection = sel.getRefSelection();
    if (selection.isBusy() || selection.isActive()) {
      // launch on the single selected ref
      GitRef ref = selection.getSingleRef();
      return ref != null ? new AgentLaunchData(java.util.List.of(ref.getName()), new CommitId(ref.getCommitId())) : null;
    }
    CommitFileSelection entry = sel.getFileSelection();
    List refs = entry.getEntries().stream().map(hit -> hit.getTarget()).toList();
    CommitId context = entry.getCommitSelection();
    return refs.isEmpty() && context == null ? null : new AgentLaunchData(refs, context);
  }
}
