package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class AgentItem extends SelectionAction {
  @NotNull
  private final AgentType agent;

  final AgentPanel owner;
  AgentItem(AgentPanel owner, @NotNull AgentType agent) {
    super(owner.agentsModel);
    this.owner = owner;
    this.agent = agent;
    contextChanged();
  }

  @Override
  protected boolean accepts(@NotNull SelectionContext sel, @Nullable SelectionKind selectionType) {
    return owner.context.getSession().getFeatures().getAgentSettings(agent).isEnabled() &&
            findAgentData(sel) != null;
  }

  @Override
  protected void applyAgent(@NotNull SelectionContext sel, @Nullable SelectionKind selectionType) {
    AgentLaunchData data = Checks.notNull(findAgentData(sel));
    owner.agentState.launch(agent, data.getTargets(), data.getCommitId());
  }

  final void refreshAgent() {
    unregister();
    setEnabled(false);
  }

  private static @Nullable AgentLaunchData findAgentData(@NotNull SelectionContext sel) {
    AgentSelection selection = sel.getRefSelection();
    if (selection.isBusy() || selection.isActive()) {
      // launch on the single selected ref
      GitRef ref = selection.getSingleRef();
      return ref != null ? new AgentLaunchData(java.util.List.of(ref.getName()), new CommitId(ref.getCommitId())) : null;
    }
    FileSelection entry = sel.getFileSelection();
    List refs = entry.getEntries().stream().map(hit -> hit.getTarget()).toList();
    CommitSelection context = entry.getCommitSelection();
    return refs.isEmpty() && context == null ? null : new AgentLaunchData(refs, context != null ? context.getCommitId() : null);
  }
}
