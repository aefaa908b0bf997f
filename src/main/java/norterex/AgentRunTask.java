/*
 * Button action that launches one agent type on the targets and commit fixed when the task was
 * created, through the owning panel's launcher.
 */
package norterex;

import java.util.List;

class AgentRunTask extends ButtonAction {

  final AgentType agent;
  final List<String> targets;
  final CommitId commit;
  final AgentPanel owner;

  AgentRunTask(AgentPanel owner, String label, AgentType agent, List<String> targets, CommitId commit) {
    super(label);
    this.owner = owner;
    this.agent = agent;
    this.targets = targets;
    this.commit = commit;
  }

  @Override
  protected void execute() {
      owner.launcher.launch(agent, targets, commit);
  }
}
