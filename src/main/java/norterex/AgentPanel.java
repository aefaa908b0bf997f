/*
 * Builds the agents panel for one repository: a split view placed in a section, one registered
 * action with key bindings per agent type, a details provider installed on the model connector,
 * and a window provider plus command listener on the session's command events. The per-agent
 * actions and the two unregister callbacks are kept so dispose can release them. The mode methods
 * fall back to the history view when the session's features don't support agent modes, and
 * updateAgents turns the enabled agent types into tasks for a collector.
 */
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

  private static final com.syntevo.q.core.prop.BooleanProperty switchToHistoryProp = new SwitchToHistoryProp();
  @NotNull
  final AppContext context;
  @NotNull
  final ActionHost actionHost;
  @NotNull
  private final AgentSplitView splitView;
  @NotNull
  final AgentLauncher launcher;
  /**
   * One action per agent type, filled by createAgents during construction and emptied by dispose.
   */
  @NotNull
  private final Map<AgentType, AgentItem> agentItems = new HashMap<>();
  /**
   * Returned by the command events registration; dispose runs it to remove the listener.
   */
  @NotNull
  private final Runnable unregisterCommandListener;
  /**
   * Returned by the command events registration; dispose runs it to remove the window provider.
   */
  @NotNull
  private final Runnable unregisterWindowProvider;

  public AgentPanel(@NotNull AppContext context, @NotNull Path repositoryPath, @NotNull ActionHost actionHost, @NotNull HistoryView history,
                    @NotNull Composite parentForTree, @NotNull Composite parentForMenu, @NotNull AgentLauncher launcher,
                    @NotNull ViewConnector modelConnector, @NotNull RepositoryModel model, @NotNull Runnable modelChanged,
                    @NotNull Runnable showHistory, @NotNull RevealCallback revealCallback, @NotNull Consumer<String> restoreSelection,
                    @NotNull Supplier<RepositoryTarget> repositoryTarget, @NotNull BooleanSupplier invert, @NotNull BooleanSupplier scrollOnExpand,
                    @NotNull Runnable clearTreeSelection, @NotNull Runnable refreshHeader, @NotNull ParentWindow navigationWindow,
                    @NotNull ActionRegistry actions, @NotNull Control anchor) {
    this.context = context;
    this.actionHost = actionHost;
    this.launcher = launcher;

    Section section = Section.create();
    // after launching an agent, switch to the History view unless disabled by the property
    Runnable requestAgentView = () -> {
      if (switchToHistoryProp.getValue()) {
        showHistory.run();
      }
    };
    splitView = new AgentSplitView(context, repositoryPath, history, parentForTree,
            parentForMenu, "std.agent.conversationSplit", model, modelChanged, context.settings(),
            revealCallback, restoreSelection, repositoryTarget, invert, scrollOnExpand, clearTreeSelection,
            refreshHeader, requestAgentView, navigationWindow, anchor);
    splitView.addTo(section);
    section.finish();
    // Must come after context and actionHost are assigned, because each AgentItem constructor
    // reads owner.actionHost and its updateEnabled call reads owner.context.
    createAgents(actions, anchor);
    Consumer<Runnable> executeAsync = command -> UiServices.asyncExec(command, anchor);
    AppContext.Dates dates = context.dates();
    // Every listener handed to the installer receives this same forwarder, which passes target
    // changes to the launcher.
    AgentStateForwarder stateForwarder = new AgentStateForwarder(this, launcher);
    ListenerInstaller installer = listener -> listener.addListener(stateForwarder);
    CommandEvents commandEvents = context.session().getCommandEvents();

    unregisterWindowProvider = commandEvents.addWindowProvider(() -> navigationWindow);
    // The target supplier throws NullPointerException if the repository target is null at the
    // moment the provider asks for it.
    modelConnector.install(new AgentDetailsProvider(context, () -> Objects.requireNonNull(repositoryTarget.get()), dates, navigationWindow, executeAsync, context.services(),
            installer, model));
    // A command aimed at this panel's repository clears the tree selection and refreshes the
    // header, but only while scroll-on-expand is off.
    unregisterCommandListener = commandEvents.addCommandListener(cmd -> {
      if (!scrollOnExpand.getAsBoolean() && isSameTarget(cmd, repositoryTarget.get())) {
        clearTreeSelection.run();
        refreshHeader.run();
      }
    });
  }

  public @NotNull Control getControl() {
    return splitView.getControl();
  }

  public @NotNull PromptPanel getHeader() {
    return splitView.getHeader();
  }

  public @NotNull Control getContent() {
    return splitView.getContent();
  }

  /**
   * Disables and unregisters each agent action before clearing the map, then removes the window
   * provider and command listener, and disposes the split view last.
   */
  public void dispose() {
    for (AgentItem agentItem : agentItems.values()) {
      agentItem.dispose();
    }
    agentItems.clear();
    unregisterWindowProvider.run();
    unregisterCommandListener.run();
    splitView.dispose();
  }

  /**
   * Writes history back into the holder when an agent mode is unsupported, so later reads of the
   * holder see the fallback too; any other mode is returned unchanged.
   */
  public @NotNull ViewMode resolveMode(@NotNull ViewModeHolder modeHolder) {
    // agent modes fall back to the History view when they are not supported
    if (!context.session().getFeatures().isAgentModeSupported() && (modeHolder.get() == ViewMode.agentFull ||
            modeHolder.get() == ViewMode.agentCompact)) {
      modeHolder.set(ViewMode.history, null);
    }
    return modeHolder.get();
  }

  /**
   * Unlike resolveMode, leaves the switch to the caller's callback, and it passes the support flag
   * on to the split view for every mode.
   */
  public void applyMode(@NotNull ViewMode mode, @NotNull Runnable fallBackToHistory) {
    boolean supported = context.session().getFeatures().isAgentModeSupported();
    if (!supported &&
            (mode == ViewMode.agentFull || mode == ViewMode.agentCompact)) {
      fallBackToHistory.run();
    }
    splitView.setAgentModeSupported(supported);
  }

  public @NotNull Runnable wrapRunnable(@NotNull Runnable runnable) {
    return splitView.wrap(runnable);
  }

  public int getSplitWeight() {
    return splitView.getSplitWeight();
  }

  public void relayout() {
    splitView.relayout();
  }

  /**
   * The parameter shadows the field, so the launcher passed here is attached rather than the one
   * given to the constructor.
   */
  public void connect(@NotNull AgentLauncher launcher) {
    launcher.attach(splitView);
  }

  /**
   * Returns an unmodifiable snapshot that later changes to the map do not affect.
   */
  public @NotNull Collection<AgentItem> getAgentViews() {
    return List.copyOf(agentItems.values());
  }

  /**
   * Does nothing when there are neither targets nor a commit. For each enabled agent type, an
   * existing action is refreshed and collected; a type without one gets a new run task labelled
   * "Run " plus the session title, with mnemonics escaped, bound to these targets and this commit.
   */
  public void updateAgents(@NotNull List<String> targetNames, @Nullable CommitId targetCommit, @NotNull TaskCollector tasksHolder) {
    // The copy keeps the tasks' target list fixed even if the caller changes its list later.
    List<String> targets = List.copyOf(targetNames);
    if (targets.isEmpty() && targetCommit == null) {
      return;
    }
    Session session = context.session();
    for (AgentType agentType : session.getAgentRegistry().getAgentTypes()) {
      if (!session.getFeatures().getAgentSettings(agentType).isEnabled()) {
        continue;
      }
      AgentItem agentItem = agentItems.get(agentType);
      if (agentItem != null) {
        agentItem.updateEnabled();
        tasksHolder.add(agentItem);
      } else {
        tasksHolder.add(new AgentRunTask(this, Mnemonics.escape("Run " + session.getAgentRegistry().sessionTitle(agentType)),
                                       agentType, targets, targetCommit));
      }
    }
  }

  /**
   * Each type's action key comes from AgentBackendRegistry; the action is registered, stored under
   * its type and bound to keys on the anchor's shell.
   */
  private void createAgents(@NotNull ActionRegistry actions, @NotNull Control anchor) {
    for (AgentType type : context.session().getAgentRegistry().getAgentTypes()) {
      ActionType actionType = AgentBackendRegistry.keyFor(type);
      AgentItem agentItem = new AgentItem(this, type);
      actions.register(agentItem, actionType);
      agentItems.put(type, agentItem);
      KeyBindings.register(agentItem, anchor.getShell());
    }
  }

  /**
   * Paths are compared when both targets have one; otherwise ids decide, e.g. a command with a
   * path against a selection without one compares ids. A null selection never matches.
   */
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
