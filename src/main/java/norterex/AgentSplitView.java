package norterex;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The Agents view's body in its two forms: the full form, the session list and the agents graph
 * beside the conversation page of the selected session, and the compact form, a conversation
 * chooser above the page. The page moves to the form that is shown. The split weights are kept
 * under the settings key.
 */
public final class AgentSplitView {

	@NotNull
	private final AppContext context;
	@NotNull
	private final RepositoryModel model;
	@NotNull
	private final String settingsKey;
	@NotNull
	final ParentWindow window;
	@NotNull
	private final Settings settings;
	@NotNull
	private final Runnable modelChanged;
	/** Runs after a launch: shows the view that the window wants then. */
	@NotNull
	final Runnable requestAgentView;
	@NotNull
	private final SplitPane split;
	@NotNull
	final SessionListPanel list;
	@NotNull
	final AgentProcessModel sessions;
	@NotNull
	final AgentOutputPanel page;
	@NotNull
	private final Runnable unsubscribe;

	@NotNull
	private final AgentConversationPanel compact;
	@NotNull
	private final ButtonAction showAll;
	/** The compact form's Kill, also the Stop of its tool bar. */
	private ButtonAction kill;
	/** The compact form's tool bar: Prompts, mic, and the button that runs, steers or stops. */
	@NotNull
	private final PromptPanel toolBar;
	@NotNull
	private Runnable toolBarSubscription = () -> {
	};
	@NotNull
	private final Table graph;
	/** The repository's sessions as the engine last listed them. */
	@NotNull
	private List<SessionItem> rows = List.of();
	/** Whether the view is gone: its actions do nothing then. */
	boolean closed;
	@NotNull
	private final AgentCommitGraph agentCommits = new AgentCommitGraph();
	@Nullable
	private String graphSession;
	private final List<String> graphCommits = new java.util.ArrayList<>();
	@Nullable
	private String revealed;
	/** The buttons above the session list that start a draft of their agent. */
	private final java.util.Map<AgentType, ButtonAction> starters = new java.util.HashMap<>();

	/**
	 * @param parentForTree     holds the full form
	 * @param parentForMenu     holds the compact form
	 * @param modelChanged      runs after the sessions were listed again on request
	 * @param restoreSelection  shows the given session in the full form: the chooser's "More..." entry
	 * @param revealCallback    told of each commit that a "Reveal Commit" found, after the agents graph has selected it
	 * @param requestAgentView  runs after a launch
	 */
	public AgentSplitView(@NotNull AppContext context, @NotNull Path repositoryPath, @NotNull HistoryView details, @NotNull Composite parentForTree,
	                      @NotNull Composite parentForMenu, @NotNull String settingsKey, @NotNull RepositoryModel model, @NotNull Runnable modelChanged,
	                      @NotNull Settings settings, @NotNull RevealCallback revealCallback, @NotNull Consumer<String> restoreSelection,
	                      @NotNull Supplier<RepositoryTarget> repositoryTarget, @NotNull BooleanSupplier invert, @NotNull BooleanSupplier scrollOnExpand,
	                      @NotNull Runnable clearTreeSelection, @NotNull Runnable refreshHeader, @NotNull Runnable requestAgentView,
	                      @NotNull ParentWindow window, @NotNull Control anchor) {
		this.showAll = ButtonAction.create("More...", () -> restoreSelection.accept(getPage().getSelection().getSessionId()));
		this.context = context;
		this.model = model;
		this.sessions = model.processes;
		this.settingsKey = settingsKey;
		this.settings = settings;
		this.modelChanged = modelChanged;
		this.requestAgentView = requestAgentView;
		this.window = window;
		split = new SplitPane(parentForTree, SWT.HORIZONTAL);
		final SplitPane left = new SplitPane(split, SWT.VERTICAL);
		// the engine hands a later view of the repository only the changes: it starts with the rows shown
		rows = List.copyOf(model.processes.getInputItems());
		final DeleteSessionAction delete = new DeleteSessionAction(model.manager, model.processes, model.key, window);
		final SessionList sessionList = new SessionList(context, model.processes, left, new Provider() {
			@Override
			public MenuPopulator getFooter() {
				return menu -> {
					delete.updateEnabled();
					menu.addAction(delete);
				};
			}

			@Override
			public List<SessionItem> getItems() {
				return rows;
			}
		});
		list = sessionList.list;
		graph = new Table(left, SWT.BORDER | SWT.FULL_SELECTION);
		left.setWeights(1, 1);
		list.addAction(new RefreshTask(this, "Refresh"));
		final ShutdownTask shutdown = new ShutdownTask(this, "Stop All");
		list.addAction(new ConditionalTask(this, "Stop All", shutdown::run));
		final CommitRevealer revealer = new CommitRevealer(new RepositoryFactory(), repositoryPath, context.executor(), window, entry -> {
			reveal(entry.commitId());
			revealCallback.reveal(entry);
		}, split);
		page = new AgentOutputPanel(context, () -> model.prompt, split, window, settingsKey + ".page", menu -> {
			final String selected = getPage().outputText.getSelectionText().trim();
			if (selected.matches("[0-9a-f]{7,40}")) {
				menu.addAction(ButtonAction.create("Reveal Commit " + selected, () -> revealer.loadAndReveal(selected)));
			}
		}, text -> UiServices.copy(text, null), model.manager, model);
		compact = createCompact(parentForMenu, context.services(), window);
		compact.getBody().setLayout(new org.eclipse.swt.layout.GridLayout());
		final ButtonAction send = ButtonAction.create("Send", this::sendCompactInput);
		toolBar = new PromptPanel(compact.getBody(), send, send, send, kill);
		restoreWeights();
		split.addListener(SWT.Dispose, e -> saveWeights());
		list.addSelectionListener(reason -> update());
		unsubscribe = model.manager.subscribe(model.key, rows -> {
			this.rows = List.copyOf(rows);
			sessionList.refreshState();
			update();
		});
		update();
	}

	@NotNull
	private AgentConversationPanel createCompact(@NotNull Composite parent, @NotNull AppServices services, @NotNull ParentWindow window) {
		kill = new StopAction(page, "Kill", model.manager);
		final ButtonAction modelSettings = new CustomPanelHandler(page, "Model Settings...", window);
		final AgentConversationPanel panel = new AgentConversationPanel(parent, services, services.agents(), kill,
				ButtonAction.create("Select", () -> page.focusOutput()),
				ButtonAction.create("Copy", () -> page.outputText.copy()),
				ButtonAction.create("Select All", () -> page.outputText.selectAll()),
				ButtonAction.create("Clear", () -> compact.getPromptEditor().setText("")),
				ButtonAction.create("Copy All", () -> UiServices.copy(page.outputText.getText(), null)),
				modelSettings, this::sendCompactInput, () -> compact.getPromptEditor().setText(""), chosen -> select(chosen.getId()));
		return panel;
	}

	/**
	 * Runs the compact input as the next turn of the shown conversation, or steers its running turn.
	 */
	private void sendCompactInput() {
		final String text = compact.getPromptEditor().getText().trim();
		final SessionState state = page.getSelection();
		if (text.isEmpty() || !state.getNode().isTextEditable()) {
			return;
		}
		compact.getPromptEditor().setText("");
		if (state.getNode().isRunning()) {
			model.manager.queueText(state, text);
		}
		else {
			model.manager.sendStatus(state, new GlobalPrompt(text, state.getNode().getOverrides().getSettings()));
		}
		model.manager.detachHandler(state, model);
	}

	private void updateCompact() {
		toolBarSubscription.run();
		final SessionState shown = page.getSelection();
		toolBarSubscription = shown.subscribe(node -> {
			compact.setSessionDetails(node.getUpdate() != null ? node : null, node.getView() != null ? node.getView().getEntries() : List.of(), node.isRunning(),
			                          settings -> model.manager.sendSettings(shown, (ModelSettings) settings),
			                          preset -> model.manager.sendPreset(shown, (AgentPreset) preset), () -> page.refresh(true));
			compact.setVisibleSections(node.getUpdate() != null, node.getDetails() != null, false, false);
			toolBar.updateState(node.getStart().isVisible(), node.getResume().isVisible(), node.getSteer().isVisible(), node.getStop().isVisible());
			toolBar.setSession(node, shown.getHistory().getMessages(), node.getDetails() != null, prompt -> page.submitRun(prompt, false),
			                   text -> page.submitText(text, false), () -> model.manager.flushPending(shown));
			// the titles name the conversations; the agent type names one without a title
			final AgentType type = node.getUpdate() != null ? node.getUpdate().getType()
			                                                : context.services().agents().getAgentTypes().getFirst();
			final List<Conversation> conversations = model.processes.getSessions().stream()
					.filter(item -> item instanceof AgentSessionItem)
					.map(item -> (AgentSessionItem) item)
					.map(item -> new Conversation(item.getSessionId(), item.getTitle(), type, false))
					.toList();
			compact.setConversation(node.getSessionId(), model.manager.context.getEventBus().getSession(node.getSessionId()),
			                        conversations, chosen -> select(chosen.getId()), showAll);
			compact.setAgentSession(node, context.services().agents(), preset -> model.manager.sendPreset(shown, (AgentPreset) preset),
			                        change -> model.manager.sendSettings(shown, ((UnaryOperator<ModelSettings>) change).apply(shown.getNode().getOverrides().getSettings())));
		});
	}

	/**
	 * Selects the conversation in the list and shows it on the page.
	 */
	void select(@NotNull String sessionId) {
		model.processes.selectSessions(List.of(sessionId));
		list.selectSession(sessionId);
		if (!model.processes.getSelectedAgents().isEmpty()) {
			update();
		}
	}

	/**
	 * Shows the selected conversation on the page, and its commits in the agents graph.
	 */
	void update() {
		final List<AgentSessionItem> selected = model.processes.getSelectedAgents();
		final AgentSessionItem item = selected.isEmpty() ? null : selected.getFirst();
		if (item == null) {
			// the compact form shows the newest conversation until another is chosen
			final AgentSessionItem newest = !compact.getControl().isVisible() ? null : (AgentSessionItem) model.processes.getSessions().stream()
					.filter(row -> row instanceof AgentSessionItem).findFirst().orElse(null);
			if (newest != null) {
				select(newest.getSessionId());
				return;
			}
			// a draft shows the composer of its agent
			final SelectedSessionState draft = model.processes.getCurrentState();
			if (draft.getStatus() == SessionStatus.COMPOSE) {
				page.setAgent(model.manager.openAgent(model.key, Checks.notNull(draft.getAgentType())), null);
			}
			page.showPane(draft.getStatus() != SessionStatus.COMPOSE);
			updateCompact();
			return;
		}
		final SessionState current = page.getSelection();
		if (!item.getSessionId().equals(current.getSessionId())) {
			page.setAgent(item.isStored() ? model.manager.restoreAgent(model.prompt, item.getSessionId(), item.getTimestamp(), null)
			                              : model.manager.getAgent(model.key, item.getSessionId()), null);
		}
		page.showPane(false);
		updateCompact();
		loadGraph(item.getSessionId());
	}

	/**
	 * Shows the repository's commits with those of the session's worktree marked (bold), loaded in
	 * the background.
	 */
	private void loadGraph(@NotNull String sessionId) {
		if (sessionId.equals(graphSession)) {
			return;
		}
		graphSession = sessionId;
		final Path repository = model.key.getRepository();
		context.executor().execute(() -> {
			try {
				final CommitGraph commits = CommitGraph.load(repository.toFile());
				final CommitId tip = AgentCommitMarker.findTip(repository, sessionId);
				UiServices.asyncExec(() -> {
					agentCommits.setSelectedItem(tip);
					showGraph(agentCommits.createView(commits.getHead(), new CommitBlock(commits.getCommits()), false, Set.of()));
				}, graph);
			}
			catch (IOException | DiffException e) {
				ErrorReporter.report(e, false, window);
			}
		});
	}

	@NotNull
	private AgentOutputPanel getPage() {
		return page;
	}

	/**
	 * Selects the commit's row in the agents graph.
	 */
	private void reveal(@NotNull CommitId commit) {
		revealed = commit.hash();
		selectRevealed();
	}

	/**
	 * Selects the row of the commit revealed last, also after the agents graph was loaded again.
	 */
	private void selectRevealed() {
		final int row = graphCommits.indexOf(revealed);
		if (row >= 0) {
			graph.setSelection(row);
			graph.showSelection();
		}
	}

	private void showGraph(@NotNull GraphModel view) {
		graph.removeAll();
		graphCommits.clear();
		for (GraphEntry entry : view.getEntries()) {
			final GraphNode node = entry.getNode();
			graphCommits.add(node.getCommitId());
			final TableItem item = new TableItem(graph, SWT.NONE);
			final String folded = node.getFoldedNodes().isEmpty() ? "" : "  (+" + node.getFoldedNodes().size() + ")";
			item.setText("  ".repeat(node.getLane()) + "\u25cf " + ((GraphCommit) node.getCommit()).getCommitInfo().getSummary() + folded);
			if (view.isMarked(node.getCommit())) {
				item.setFont(UiServices.fonts().titleFont());
			}
		}
		selectRevealed();
	}

	/**
	 * Lists the repository's sessions again, and the commits of the agents graph; then runs
	 * {@code modelChanged}.
	 */
	void refresh() {
		reload();
		modelChanged.run();
	}

	private void reload() {
		model.manager.reload(model.key);
		graphSession = null;
		update();
	}

	/**
	 * Moves the page to the form that is shown and lists the sessions again.
	 */
	public void relayout() {
		final boolean compactShown = compact.getControl().isVisible();
		final Composite host = compactShown ? compact.getBody() : split;
		final Control pageControl = page.getControl();
		if (pageControl.getParent() != host) {
			if (!compactShown) {
				pageControl.setLayoutData(null);
			}
			pageControl.setParent(host);
			if (compactShown) {
				pageControl.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			}
			else {
				restoreWeights();
			}
		}
		host.layout(true, true);
		updateStarters();
		reload();
	}

	/**
	 * Adds a button above the session list for each agent enabled since, which starts a draft of the
	 * agent's new session, and enables the buttons of the enabled agents.
	 */
	private void updateStarters() {
		final List<AgentType> enabled = context.session().getFeatures().getEnabledTypes();
		for (AgentType type : enabled) {
			starters.computeIfAbsent(type, agent -> {
				final ButtonAction start = ButtonAction.create(context.session().getAgentRegistry().sessionTitle(agent), () -> {
					model.processes.startProcess(agent, List.of(), null);
					list.refresh();
					update();
				});
				list.addAction(start);
				return start;
			});
		}
		starters.forEach((type, start) -> start.setEnabled(enabled.contains(type)));
	}

	/**
	 * @return runs the runnable unless the view is gone
	 */
	@NotNull
	public Runnable wrap(@NotNull Runnable runnable) {
		return () -> {
			if (!closed) {
				runnable.run();
			}
		};
	}

	/**
	 * Enables both forms where the session supports agents.
	 */
	public void setAgentModeSupported(boolean supported) {
		split.setEnabled(supported);
		compact.getControl().setEnabled(supported);
		updateStarters();
	}

	/**
	 * Stops the running agents of the window.
	 */
	void shutdown() {
		model.manager.context.getEventBus().stopAll();
	}

	@NotNull
	public Control getControl() {
		return split;
	}

	/**
	 * Adds the controls of both forms to the section.
	 */
	public void addTo(@NotNull Section section) {
		section.add(split);
		section.add(compact.getControl());
	}

	@NotNull
	public Control getContent() {
		return compact.getControl();
	}

	@NotNull
	public PromptPanel getHeader() {
		return toolBar;
	}

	public int getSplitWeight() {
		return split.getWeights()[0];
	}

	private void restoreWeights() {
		split.setWeights(settings.getInt(settingsKey + ".left", 1), settings.getInt(settingsKey + ".right", 3));
	}

	private void saveWeights() {
		closed = true;
		final int[] weights = split.getWeights();
		if (weights.length == 2) {
			settings.setInt(settingsKey + ".left", weights[0]);
			settings.setInt(settingsKey + ".right", weights[1]);
		}
	}

	public void dispose() {
		toolBarSubscription.run();
		unsubscribe.run();
		page.dispose();
		list.dispose();
		split.dispose();
		compact.getControl().dispose();
	}
}
