/*
 * Action for one agent type in the history view: enabled while that agent's settings are on and
 * the selection yields launch data, it passes that data's targets and commit to the owning panel's
 * launcher.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class AgentItem extends SelectionAction {
  @NotNull
  private final AgentType agent;

  final AgentPanel owner;
  AgentItem(AgentPanel owner, @NotNull AgentType agent) {
    super(owner.actionHost, new ViewType[] {ViewType.history});
    this.owner = owner;
    this.agent = agent;
    // Runs after the fields are assigned, since isEnabled reads owner and agent.
    updateEnabled();
  }

  @Override
  protected boolean isEnabled(@NotNull ActionContext sel, @Nullable ActionEvent event) {
    return owner.context.session().getFeatures().getAgentSettings(agent).isEnabled() &&
            findAgentData(sel) != null;
  }

  @Override
  protected void perform(@NotNull ActionContext sel, @Nullable ActionEvent event) {
    AgentLaunchData data = Checks.notNull(findAgentData(sel));
    owner.launcher.launch(agent, data.getTargets(), data.getCommitId());
  }

  final void dispose() {
    unregister();
    setEnabled(false);
  }

  /**
   * A busy or active ref selection wins and launches on its single ref, or yields null when there
   * isn't exactly one; otherwise the file entries' targets and the file commit are used, and the
   * result is null only when both are empty.
   */
  private static @Nullable AgentLaunchData findAgentData(@NotNull ActionContext sel) {
    AgentSelection selection = sel.getRefSelection();
    if (selection.isBusy() || selection.isActive()) {
      // launch on the single selected ref
      GitRef ref = selection.getSingleRef();
      return ref != null ? new AgentLaunchData(List.of(ref.getName()), new CommitId(ref.getCommitId())) : null;
    }
    CommitFileSelection files = sel.getFileSelection();
    List<String> refs = files.getEntries().stream().map(hit -> hit.getTarget()).toList();
    CommitId commit = files.getCommitSelection();
    return refs.isEmpty() && commit == null ? null : new AgentLaunchData(refs, commit);
  }
}
