package norterex;

import java.nio.file.Path;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AgentPanel {

  private static final com.syntevo.q.core.prop.BooleanProperty conversationSplitProp = new SwitchToHistoryProp();
  @NotNull
  final AppContext context;
  @NotNull
  final ActionHost agentsModel;
  @NotNull
  private final AgentSplitView splitView;
  @NotNull
  final AgentLauncher agentState;
  @NotNull
  private final Map<AgentType, AgentItem> agentItems = new HashMap<>();
  @NotNull
  private final Runnable refreshAction;
  @NotNull
  private final Runnable clearAction;

  public AgentPanel(@NotNull AppContext context, @NotNull Path repositoryPath, @NotNull ActionHost agentsModel, @NotNull HistoryView detailsDate,
                    @NotNull Composite parentForTree, @NotNull Composite parentForMenu, @NotNull AgentLauncher agentState,
                    @NotNull ViewConnector modelConnector, @NotNull RepositoryModel model, @NotNull Runnable modelChanged,
                    @NotNull Runnable expandLinear, @NotNull RevealCallback revealCallback, @NotNull Consumer restoreSelection,
                    @NotNull Supplier selectPaths, @NotNull BooleanSupplier invert, @NotNull BooleanSupplier scrollOnExpand,
                    @NotNull Runnable clearTreeSelection, @NotNull Runnable refreshHeader, @NotNull ParentWindow navigationWindow,
                    @NotNull ActionRegistry agents, @NotNull Control anchor) {
    this.context = context;
    this.agentsModel = agentsModel;
    this.agentState = agentState;

    Section graphLayout = Section.create();
    // after launching an agent, switch to the History view unless disabled by the property
    Runnable requestAgentView = () -> {
      if (conversationSplitProp.getValue()) {
        expandLinear.run();
      }
    };
    splitView = new AgentSplitView(context, repositoryPath, detailsDate, parentForTree,
            parentForMenu, "std.agent.conversationSplit", model, modelChanged, context.settings(),
            revealCallback, restoreSelection, selectPaths, invert, scrollOnExpand, clearTreeSelection,
            refreshHeader, requestAgentView, navigationWindow, anchor);
    splitView.addTo(graphLayout);
    graphLayout.finish();
    createAgents(agents, anchor);
    Consumer<Runnable> executeAsync = command -> Clipboard.asyncExec(command, anchor);
    AppContext.Dates dates = context.dates();
    AgentStateForwarder stateForwarder = new AgentStateForwarder(this, agentState);
    ListenerInstaller selectableListener = listener -> listener.addListener(stateForwarder);
    CommandEvents refresher = context.session().getCommandEvents();

    clearAction = refresher.addWindowProvider(() -> navigationWindow);
    modelConnector.install(new AgentDetailsProvider(context, () -> Objects.requireNonNull((RepositoryTarget) selectPaths.get()), dates, navigationWindow, executeAsync, context.services(),
            selectableListener, model));
    refreshAction = refresher.addCommandListener(cmd -> {
      if (!scrollOnExpand.getAsBoolean() && isSameTarget(cmd, (RepositoryTarget) selectPaths.get())) {
        clearTreeSelection.run();
        refreshHeader.run();
      }
    });
  }

  public @NotNull Control getControl() {
    @NotNull Control control = splitView.getControl();
    return control;
  }

  public @NotNull PromptPanel getHeader() {
    @NotNull PromptPanel header = splitView.getHeader();
    return header;
  }

  public @NotNull Control getContent() {
    @NotNull Control content = splitView.getContent();
    return content;
  }

  public void dispose() {
    for (AgentItem agentItem : agentItems.values()) {
      agentItem.refreshAgent();
    }
    agentItems.clear();
    clearAction.run();
    refreshAction.run();
    splitView.dispose();
  }

  public @NotNull ViewMode resolveMode(@NotNull ViewModeHolder modeHolder) {
    // agent modes fall back to the History view when they are not supported
    if (!context.session().getFeatures().isAgentModeSupported() && (modeHolder.get() == ViewMode.agentFull ||
            modeHolder.get() == ViewMode.agentCompact)) {
      modeHolder.set(ViewMode.history, null);
    }
    @NotNull ViewMode mode = modeHolder.get();
    return mode;
  }

  public void applyMode(@NotNull ViewMode mode, @NotNull Runnable onFullModeActivated) {
    boolean gitSession = context.session().getFeatures().isAgentModeSupported();
    if (!gitSession &&
            (mode == ViewMode.agentFull || mode == ViewMode.agentCompact)) {
      onFullModeActivated.run();
    }
    splitView.setAgentModeSupported(gitSession);
  }

  public @NotNull Runnable wrapRunnable(@NotNull Runnable runnable) {
    @NotNull Runnable wrapped = splitView.wrap(runnable);
    return wrapped;
  }

  public int getSplitWeight() {
    return splitView.getSplitWeight();
  }

  public void relayout() {
    splitView.relayout();
  }

  public void connect(@NotNull AgentLauncher connection) {
    connection.attach(splitView);
  }

  public @NotNull Collection<AgentItem> getAgentViews() {
    @NotNull List<AgentItem> views = List.copyOf(agentItems.values());
    return views;
  }

  public void updateAgents(@NotNull List<String> targetNames, @Nullable CommitId targetCommit, @NotNull TaskCollector tasksHolder) {
    List<String> targets = List.copyOf(targetNames);
    if (targets.isEmpty() && targetCommit == null) {
      return;
    }
    Session session = context.session();
    for (AgentType agentType : session.getAgentRegistry().getAgentTypes()) {
      if (!session.getFeatures().getAgentSettings(agentType).isEnabled()) {
        continue;
      }
      AgentItem agentView = agentItems.get(agentType);
      if (agentView != null) {
        agentView.updateEnabled();
        tasksHolder.add(agentView);
      } else {
        tasksHolder.add(new AgentRunTask(this, Tooltips.escape("Run " + session.getAgentRegistry().sessionTitle(agentType)),
                                       agentType, targets, targetCommit));
      }
    }
  }

  private void createAgents(@NotNull ActionRegistry menu, @NotNull Control anchor) {
    for (AgentType type : context.session().getAgentRegistry().getAgentTypes()) {
      ActionType actionType = AgentBackendRegistry.keyFor(type);
      AgentItem agentView = new AgentItem(this, type);
      menu.register(agentView, actionType);
      agentItems.put(type, agentView);
      KeyBindings.register(agentView, anchor.getShell());
    }
  }

  private static boolean isSameTarget(@NotNull RepositoryTarget command, @Nullable RepositoryTarget selection) {
    if (selection == null) {
      return false;
    }
    Path commandTarget = command.getPath();
    Path selectionTarget = selection.getPath();
    if (commandTarget != null && selectionTarget != null) {
      return commandTarget.equals(selectionTarget);
    }
    return command.getId().equals(selection.getId());
  }
}
