package norterex;

import java.util.List;

class AgentRunTask extends ButtonAction {

  final AgentType agent;
  final List<String> items;
  final CommitId selected;
  final AgentPanel owner;

  AgentRunTask(AgentPanel owner, String label, AgentType agent, List<String> items, CommitId selected) {
    super(label);
    this.owner = owner;
    this.agent = agent;
    this.items = items;
    this.selected = selected;
  }

  @Override
  protected void execute() {
      owner.launcher.launch(agent, items, selected);
  }
}
