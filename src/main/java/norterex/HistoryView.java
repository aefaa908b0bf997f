/*
 * Builds the History view's widgets and ties them to a ModelManager whose listener feeds
 * showModel. showModel turns each new LogGraph into a provider, a context and a GraphSource, then
 * calls rebuildRows and updateFiles. rebuildRows derives rows from the source, the filter text and
 * the selection markers, and skips the work when its cache key equals the last one. loadMore and
 * reveal set loadingMore and ask the manager to extend the graph, and the next model notification
 * clears the flag. onModelCleared drops graph, source and context, so later rebuilds return early
 * until a new model arrives.
 */
package norterex;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.syntevo.norterex.RepositoryContext;

/**
 * The History view of the repository window: the filter field, the commit graph and, below it,
 * the files of the selected commits beside the diff of the selected file.
 */
final class HistoryView implements FilterableView, ActionHost, CommitNavigator, CommitSelectionHandler, StateListener {
	/**
	 * Used as the page size of every cache key, and as the depth before any graph is loaded.
	 */
	static final int PAGE_SIZE = 1000;
	/**
	 * Read once when the class is initialized, so later preference changes do not reach these
	 * constants.
	 */
	private static final boolean HIDE_ASK_AI = new AskAiHidePreference().getValue();
	private static final boolean HIDE_COMMIT_ANNOTATION = new CommitAnnotationHidePreference().getValue();

	@NotNull private final Repository repository;
	@NotNull private final Executor executor;
	@NotNull private final Composite root;
	@NotNull final Text filterField;
	@NotNull private final CommitGraphView graphView;
	@NotNull final Label status;
	@NotNull private final CommitFactory commitFactory = new CommitFactory();
	@NotNull private final GraphFilterFactory filterFactory = new GraphFilterFactory();
	@NotNull private final CommitSelection commitSelection;
	@NotNull private final CopyTextAction copyText;
	@NotNull final CommitFilesList files;
	@NotNull final ChangesView changes;
	@NotNull private final CommitFilesUpdater filesUpdater;
	@NotNull private final AgentPrompt prompt;
	@NotNull private final GraphStateProvider stateProvider;
	@NotNull private final ModelManager manager;
	/**
	 * The last graph shown, compared by identity in showModel to tell a work-tree-only update from
	 * a new graph.
	 */
	@Nullable private LogGraph graph;
	@Nullable private GraphSource source;
	@Nullable GraphContext graphContext;
	@Nullable private CommitGraph stateGraph;
	/** Adds the "Run <Agent>" entries for the first selected commit (the Agents view's updateAgents). */
	@Nullable java.util.function.BiConsumer<CommitId, TaskCollector> agentRuns;
	@Nullable private GraphState state;
	/**
	 * Key of the last rows built; version is bumped on each build.
	 */
	@Nullable private GraphCacheKey dataKey;
	private int version;
	/**
	 * True from a request for more commits until the next model notification; commitFactory reads
	 * it through a supplier.
	 */
	private boolean loadingMore;

	HistoryView(@NotNull Composite parent, @NotNull Repository repository, @NotNull Executor executor) {
		this.repository = repository;
		this.executor = executor;
		root = new Composite(parent, SWT.NONE);
		// Two columns: the toolbar and the filter field share the first row, while the sash and
		// the status span both.
		root.setLayout(new GridLayout(2, false));
		final ToolBar toolBar = new ToolBar(root, SWT.FLAT);
		final FilterFieldAction filterAction = new FilterFieldAction(this);
		final ToolItem filterItem = new ToolItem(toolBar, SWT.PUSH);
		filterItem.setImage(filterAction.getImage());
		filterItem.setText("Filter");
		filterItem.setToolTipText(filterAction.getToolTip());
		filterItem.addListener(SWT.Selection, e -> filterAction.run());
		filterField = new Text(root, SWT.SEARCH | SWT.ICON_CANCEL);
		filterField.setMessage("Filter commits");
		filterField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// Hidden and excluded from layout until showFilterField, so it takes no space.
		filterField.setVisible(false);
		((GridData) filterField.getLayoutData()).exclude = true;
		// Each edit rebuilds, but rebuildRows returns early when the key is unchanged.
		filterField.addListener(SWT.Modify, e -> rebuildRows());

		final SashForm sash = new SashForm(root, SWT.VERTICAL);
		sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		status = new Label(root, SWT.NONE);
		status.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		status.moveBelow(sash);
		final Display display = parent.getDisplay();
		// Scale in percent from the horizontal DPI: 96 gives 100, 144 gives 150, and 120 gives
		// 125, with integer division truncating.
		final GraphSettings settings = new GraphSettings(display.getDPI().x * 100 / 96, NodeColorSet.DEFAULT);
		stateProvider = new GraphStateProvider(settings);
		graphView = new CommitGraphView(true, repository, settings, new GraphCellRenderer(), stateProvider, commitFactory,
			new GraphResources(display), false, true, new GraphLayoutFactory(), null, this, filterFactory);
		graphView.createGraphWidget(sash);
		graphView.setEmptyMessage("Loading...");
		graphView.setDoubleClickHandler((commit, refRow, branch, repositoryRoot) -> status.setText(describe(commit, branch)), true);
		// A clicked ref becomes the only selected ref.
		graphView.setRefClickListener(ref -> graphView.selectionModel.setRefs(new RefSelection(Set.of(ref))));
		graphView.setCommitSelectionHandler(this);
		copyText = new CopyTextAction(new ClipboardService(), this);
		graphView.setCommitFormat(copyText);
		final ViewContext context = new ViewContext(graphView.getControl());
		graphView.createTooltipController(context);
		// The link handler calls rebuildRows back, so folding or expanding nodes rebuilds the
		// rows.
		commitSelection = graphView.createGraphLinkHandler(context, this::rebuildRows);
		FirstParentHighlighter.install(new HistoryGraphView(graphView));

		final SashForm lower = new SashForm(sash, SWT.HORIZONTAL);
		files = new CommitFilesList(lower);
		changes = new ChangesView(lower, new DiffOptions(repository.getDirectory(), DiffOptions.DEFAULT_MAX_SIZE));
		// With no file selected, a null path is passed on to the diff.
		files.addFileListener((source, file) -> changes.show(source, file != null ? file.path() : null));
		// The file list gets a third of the width and the diff two thirds; the graph and the lower
		// half split the height evenly.
		lower.setWeights(1, 2);
		sash.setWeights(1, 1);
		prompt = new AgentPrompt(repository.getDirectory().toPath(), null);
		// State updates from the updater are ignored here.
		filesUpdater = new CommitFilesUpdater(files, files, state -> {
		}, new NorteRexSession(repository.getDirectory(), () -> executor), new ViewSettings(DiffOptions.DEFAULT_MAX_SIZE));
		// Selection changes refresh the files without forcing a reload.
		graphView.addSelectionListener(() -> updateFiles(false));
		// Created after every widget and helper that showModel and onModelUpdated use.
		manager = createModelManager(parent.getShell());

	}

	@NotNull
	Composite getControl() {
		return root;
	}

	@NotNull
	CommitGraphView getGraphView() {
		return graphView;
	}

	/** Brings the History view to the front. */
	void show() {
		root.setVisible(true);
		// moveAbove(null) puts this view above its siblings; the parent is then re-laid out so the
		// change shows.
		root.moveAbove(null);
		root.getParent().layout(true);
		graphView.getControl().setFocus();
	}

	@Override
	public void showFilterField() {
		filterField.setVisible(true);
		((GridData) filterField.getLayoutData()).exclude = false;
		root.layout(true);
		filterField.setFocus();
	}

	/** Reloads the model, as the user asked for. */
	void refresh() {
		manager.refresh(true, List.of(), RefreshMode.ACTIVE);
	}

	/** Loads more commits, up to log.graph.refresh.commitLimit. */
	void loadMore() {
		final int limit = new CommitLimitProp().getValue();
		// Refuses once the rows built so far already reach the limit: with a limit of 5000 and a
		// depth of 5000 only the message appears. Before any rows are built, dataKey is null and
		// the request goes ahead.
		if (dataKey != null && dataKey.getMaxDepth() >= limit) {
			status.setText("The Log shows the most commits 'log.graph.refresh.commitLimit' allows (" + limit + ").");
			return;
		}
		// Set before extending, so rows built meanwhile report loading; showModel resets it.
		loadingMore = true;
		manager.extendGraph(null);
	}

	/** The model manager of the repository; it refreshes when the work tree or the refs change. */
	@NotNull
	private ModelManager createModelManager(@NotNull Shell shell) {
		final Path folder = repository.getDirectory().toPath();
		final RepositoryContext context;
		try {
			// Resolves the absolute git directory; a failure becomes unchecked because this runs
			// from the constructor.
			context = new RepositoryContext(folder, Path.of(CommitGraph.git(repository.getDirectory(), "rev-parse", "--absolute-git-dir").strip()), executor);
		}
		catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		final ParentWindow window = new ParentWindow(shell);
		// the hosting providers come with the GitLab accounts; none is configured here
		final ModelManager modelManager = new ModelManager(new ModelSource(folder), context, task -> UiServices.asyncExec(task, root), head -> null, Settings.inUserHome(),
			executor, this, new NoteDetails() {
			}, new FileStatusSource(), new UiThread(window), window);
		// Every notification goes to showModel; the revelation and finished flags are ignored.
		modelManager.addListener((model, revelation, finished) -> showModel(model));
		modelManager.initialize((repositoryRoot, parentWindow) -> {
			// A null root means the folder is not a repository, and only the status says so.
			if (repositoryRoot == null) {
				status.setText(folder + " is no Git repository.");
			}
		});
		// Stops the manager and closes the file watcher when the view goes away; a failed close is
		// rethrown unchecked.
		root.addListener(SWT.Dispose, e -> {
			modelManager.dispose();
			try {
				context.getFileWatcher().close();
			}
			catch (IOException ex) {
				throw new UncheckedIOException(ex);
			}
		});
		return modelManager;
	}

	private void showModel(@NotNull Model model) {
		final LogGraph loaded = model.getGraph();
		// Cleared even when the model has no graph, so a load-more request never stays pending.
		loadingMore = false;
		if (loaded == null) {
			return;
		}
		if (loaded == graph) {
			// the work tree changed: the files of a selected working-tree row are loaded again
			if (graphView.getSortedSelectedCommits().stream().anyMatch(row -> row.getCommit().getSyntheticInfo() != null)) {
				filesUpdater.reset();
				updateFiles(true);
			}
			return;
		}
		// True for the first graph after construction or after onModelCleared reset the field.
		final boolean first = graph == null;
		try {
			// On a git failure the message is shown and graph stays unchanged, so the next
			// notification tries again.
			final HistoryGraphProvider provider = HistoryGraphProvider.load(repository, loaded.graph());
			graphContext = new HistoryGraphContext(repository, loaded, graphView.graphSettings, provider);
			source = provider.createContext(graphContext);
		}
		catch (IOException e) {
			status.setText(e.getMessage());
			return;
		}
		graph = loaded;
		// Shows a filter the loaded graph carries, but only on the first graph and never over text
		// the user typed. setText fires Modify and so rebuilds; the rebuild below then usually
		// finds the same key and stops.
		if (first && loaded.filter() != null && filterField.getText().isEmpty()) {
			showFilterField();
			filterField.setText(loaded.filter().text());
		}
		// The reset makes the forced update reload the files for the new graph.
		filesUpdater.reset();
		rebuildRows();
		updateFiles(true);
	}

	@Override
	public void onModelCleared(@NotNull Path path) {
		// Cleared together, which keeps graphContext non-null whenever source is, as rebuildRows
		// relies on.
		graph = null;
		source = null;
		graphContext = null;
		status.setText(path + " is no Git repository (any more).");
	}

	@Override
	public void onModelUpdated(@NotNull HeadState head, @Nullable Integer commitCount) {
		// For example "120 commits, 3 changed files" when there is no head ref, or "No commits"
		// when the count is null.
		final int changed = manager.getModel().getFileStates().size();
		status.setText((commitCount != null ? commitCount + " commits" : "No commits") + (head.getHeadRef() != null ? " on " + Formatter.getInstance().format(head.getHeadRef()) : "")
			+ (changed > 0 ? ", " + changed + " changed files" : ""));
	}

	/** Shows the files of the one or two selected commits, or the count of selected commits. */
	private void updateFiles(boolean force) {
		final List<CommitNode> nodes = new ArrayList<>();
		for (CommitRow row : graphView.getSortedSelectedCommits()) {
			nodes.add(row.getCommit().getNode());
		}
		// Nodes go in sorted selection order; the graph is null before the first model.
		filesUpdater.updateSelection(nodes, prompt, source != null ? source.getGraph() : null, force);
	}

	@Override
	public void reveal(@NotNull RevealRequest request) {
		// Extends the graph until the requested commit's id is loaded; showModel clears the flag
		// afterwards.
		loadingMore = true;
		manager.extendGraph(new Ref(request.commit().getCommitInfo().getId()));
	}

	/** Builds the rows for the loaded graph, the filter text, the folded commits and the expanded nodes. */
	void rebuildRows() {
		final GraphSource current = source;
		// Nothing to build before the first model, after onModelCleared, or once the view is
		// disposed.
		if (current == null || root.isDisposed()) {
			return;
		}
		final CommitFilter filter = filterFactory.create(filterField.getText());
		// Selected and expanded nodes both enter the key, so folding changes force a rebuild.
		final Set<Object> markers = new HashSet<>(commitSelection.getSelected());
		markers.addAll(commitSelection.getExpandedNodes());
		final LogGraphOptions options = current.getOptions();
		final GraphCacheKey key = new GraphCacheKey(current, Set.of(), Set.of(), Set.of(), options.getPolicy(), options.getOrderMode(), options.getLayoutMode(),
			options.isOnlyReachable(), filter, options.getLayout(), options.getKind(), markers, graph != null ? graph.seeds().depth() : PAGE_SIZE, PAGE_SIZE);
		if (dataKey != null && GraphCacheKey.isSameKey(dataKey, key)) {
			return;
		}
		dataKey = key;
		// graphContext is set in showModel before source and cleared with it, so it is non-null
		// here.
		final GraphData data = commitFactory.create(current, filter, commitSelection.getSelected(), commitSelection.getExpandedNodes(), () -> loadingMore, ++version,
			graphContext.getGitFlowBranchTypes());
		// Graph state is prepared again only when the underlying CommitGraph object changes, not
		// on every filter edit.
		if (stateGraph != current.getGraph()) {
			stateGraph = current.getGraph();
			state = stateProvider.prepare(stateGraph, GraphStateOptions.DEFAULT);
		}
		graphView.applyFilter(data, null, false, false, Checks.notNull(state), current.getOptions().getPolicy(), SelectionPolicy.HIGHLIGHT,
			(oldSelection, newRows) -> {
				final List<CommitRow> kept = new ArrayList<>();
				for (CommitRow row : newRows) {
					for (CommitRow old : oldSelection) {
						if (old.getCommit().getCommitInfo().equals(row.getCommit().getCommitInfo())) {
							kept.add(row);
						}
					}
				}
				return kept;
			});
		graphView.updateEmptyMessage("Loading...", "", data);
	}

	@Override
	public void fillMenu(@NotNull Menu menu, @NotNull List<CommitRow> selection) {
		// HIDE_ASK_AI and HIDE_COMMIT_ANNOTATION hide the AI actions of this menu once a Coding
		// Agent is configured; the agent views add those actions and the agents.
		copyText.addTo(menu, "Copy Text");
		// Only the first selected commit drives the agent entries.
		final CommitInfo first = selection.isEmpty() ? null : selection.getFirst().getCommit().getCommitInfo();
		if (agentRuns != null && first != null) {
			agentRuns.accept(new CommitId(first.getId()), new TaskCollector(menu));
		}
		final MenuItem loadMore = new MenuItem(menu, SWT.PUSH);
		loadMore.setText("Load More Commits");
		// Enabled only once a source exists and it is not yet complete.
		loadMore.setEnabled(source != null && !source.isComplete());
		loadMore.addListener(SWT.Selection, e -> loadMore());
	}

	@NotNull
	@Override
	public ViewType getViewType() {
		return ViewType.history;
	}

	@NotNull
	@Override
	public ActionContext getActionContext() {
		final CommitRow row = graphView.getFirstSelectedCommit();
		final CommitInfo info = row != null ? row.getCommit().getCommitInfo() : null;
		final String file = files.getSelectedPath();
		// the History view selects commits, not refs
		return new ActionContext(new HistorySelection(info != null ? info::getMessage : null), root.getShell(), AgentSelection.EMPTY,
				new CommitFileSelection(file != null ? List.of(new CommitFileSelection.Entry(file)) : List.of(), info != null ? new CommitId(info.getId()) : null));
	}

	@NotNull
	private static String describe(@Nullable GraphCommit commit, @Nullable BranchInfo branch) {
		final CommitInfo info = commit != null ? commit.getCommitInfo() : null;
		// For branch "refs/heads/main" this gives "<id> on main: <summary>"; with no commit the
		// text is empty.
		return info == null ? "" : info.getId() + (branch != null ? " on " + branch.name().substring("refs/heads/".length()) : "") + ": " + info.getSummary();
	}
}
