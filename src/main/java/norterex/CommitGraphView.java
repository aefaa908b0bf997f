/*
 * Shows a repository's commits as rows in a graph table and keeps the view's selection, ref
 * highlighting and empty-state text in step with the loaded graph data. After construction,
 * createGraphWidget has to run once, because it builds the widget, the scroll sync, the row
 * painter and the optional extra hover handler that nearly every instance method then
 * dereferences. New data goes in through applyFilter, which records the data object and its
 * version. It reinstalls row renderers only when the filter or selection policy object changes,
 * and it resolves the ref selection from the new rows. Mouse, hover, double-click and drag
 * handlers installed on the widget turn positions into rows, refs or ref-row info through each
 * row's layout. The private selection helpers decide which rows to select after the rows have been
 * replaced.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CommitGraphView implements DisposableView, RepositoryPane {
	public static final com.syntevo.q.core.prop.BooleanProperty showGraphProp = new ShowGraphSetting();
	static final ActionLog statisticsLog = Resources.getLogger("norterex.statistics.loggraphtable");
	static final com.syntevo.q.core.prop.IntProperty linkStyleProp = new LinkStyleSetting();
	/**
	 * This is read once at class initialization, so later changes to the setting are not seen by
	 * this field.
	 */
	static final boolean defaultFlag = new DefaultFlagSetting().getValue();
	static final com.syntevo.q.core.prop.BooleanProperty hideRefsProp = new HideRefsSetting();
	private static final com.syntevo.q.core.prop.BooleanProperty compactProp = new CompactSetting();
	private static final com.syntevo.q.core.prop.BooleanProperty dimProp = new DimSetting();
	private static final com.syntevo.q.core.prop.IntProperty maxLabelLengthProp = new MaxLabelLengthSetting();
	private static final com.syntevo.q.core.prop.BooleanProperty detailedConflictProp = new DetailedConflictSetting();
	static final com.syntevo.q.core.prop.IntProperty zoomProp = new ZoomSetting();
	static final com.syntevo.q.core.prop.IntProperty widthProp = new WidthSetting();
	static final com.syntevo.q.core.prop.IntProperty heightProp = new HeightSetting();
	static final com.syntevo.q.core.prop.BooleanProperty autoFitProp = new AutoFitSetting();
	/**
	 * Only this class can touch these private lists, and the shown code only adds to them, so each
	 * listener stays registered and is called in registration order.
	 */
	private final List<RowSelectionListener> rowSelectionListeners = new ArrayList<>();
	private final List<HoverListener> hoverListeners = new ArrayList<>();
	final boolean showTags;
	final Repository repository;
	final GraphSettings graphSettings;
	final CommitFactory commitFactory;
	private final boolean autoScroll;
	private final GraphLayoutFactory layoutFactory;
	private final GraphCellRenderer cellRenderer;
	@NotNull
	private final GraphResources resources;
	final boolean readOnly;
	@Nullable
	private final GraphDecorationProvider decorationProvider;
	@NotNull
	final RefSelectionModel selectionModel = new RefSelectionModel();
	private final CommitNavigator navigator;
	final GraphFilterFactory filterFactory;
	/**
	 * This is assigned by createGraphWidget and stays null until then.
	 */
	GraphTable graphWidget;
	GraphState graphState;
	boolean detailsVisible;
	@Nullable
	private CommitRowFilter commitFilter;
	@Nullable
	private SelectionPolicy selectionPolicy;
	@Nullable
	GraphData graphData;
	/**
	 * Holds the version of the installed graphData, or 0 when none is installed; isFilterUnchanged
	 * compares new data against it.
	 */
	private int filterVersion;
	ScrollSync scrollSync;
	RowPainter rowPainter;
	@Nullable
	private HoverHandler extraHandler;
	/**
	 * Recomputed from scratch by updateLinkFlags on every install of new rows.
	 */
	boolean hasVisibleRefs;
	boolean listenersReady;
	Set highlightedCommits = Collections.emptySet();
	/**
	 * Holds the commits saved by restoreHiddenSelection for a later restore; it is reset to the
	 * empty set after each restore attempt.
	 */
	private Set<GraphCommit> pendingCommits = Collections.emptySet();
	private String emptyMessage = "";

	@NotNull
	public static SelectionSnapshot createSnapshot(@NotNull CommitGraphView view) {
		Set<GraphCommit> commits = new LinkedHashSet<>();

		for (CommitRow row : view.getSelectedCommits()) {
			commits.add(row.getCommit());
		}

		return new SelectionSnapshot(commits);
	}

	/**
	 * The changed flag is true when there is no previous snapshot or when the two commit sets
	 * differ; set equality ignores order, so {A,B} against {B,A} counts as unchanged.
	 */
	public static ValuePair diffSnapshot(@Nullable SelectionSnapshot previous, GraphViewProvider provider) {
		SelectionSnapshot current = createSnapshot(provider.getGraphView());
		boolean changed = previous == null || !Objects.equals(previous.commits, current.commits);
		return new ValuePair(changed, current);
	}

	/**
	 * For a row with a range, the result begins with the computed range rows and keeps only ref
	 * rows outside the range boundary. Otherwise it uses the row's ref rows directly. Either way
	 * the filter is applied next, and the sorted accepted rows are appended after any range rows.
	 */
	public static List<RefRow> collectVisibleCommits(@NotNull CommitRow row, @NotNull CommitRowFilter filter, @NotNull GraphData graphData, boolean showTags) {
		CommitRange range = row.getRange();
		List<RefRow> result = new ArrayList<>();
		List<RefRow> refRows;
		if (range != null) {
			RangeRows rangeRows = RangeRows.compute(row.getRangeStart(), range, graphData.getContext().getRepository(), graphData.getContext().getOptions(), true);
			result.addAll(rangeRows.rows);
			CommitSet boundary = range.getBoundary();
			refRows = new ArrayList<>();

			for (RefRow refRow : row.getRefRows()) {
				if (!CommitSet.contains(refRow.getId(), boundary)) {
					refRows.add(refRow);
				}
			}
		} else {
			refRows = row.getRefRows();
		}

		List<RefRow> accepted = new ArrayList<>();
		Set<RefId> targetIds = new HashSet<>();

		for (RefRow refRow : refRows) {
			if (filter.accepts(refRow, graphData, showTags)) {
				accepted.add(refRow);
				RefId id = refRow.getTargetId();
				if (id != null) {
					targetIds.add(id);
				}
			}
		}

		// Also keep the rows that accepted rows point to
		for (RefRow refRow : refRows) {
			RefId id = refRow.getId();
			if (targetIds.contains(id) && !accepted.contains(refRow)) {
				accepted.add(refRow);
			}
		}

		// Only the accepted rows are sorted; range rows keep the order RangeRows produced.
		result.addAll(RefRows.sort(accepted, graphData.getContext().getRepository()));
		return result;
	}

	/**
	 * Writes the summary in the given color. A hint ellipsis follows when the message has
	 * non-whitespace text after the summary and the detailed setting is on.
	 */
	public static void appendRowLabel(@Nullable CommitInfo commit, @NotNull LabelColor color, @NotNull LabelStyler styler, @NotNull StyledTextSink sink) {
		if (commit != null) {
			appendLabel(commit.getSummary(), hasTrailingText(commit), color, styler, sink);
		}
	}

	/**
	 * Writes the full message instead of the summary. This happens when force is set or when the
	 * message has trailing text. A null color gives plain style.
	 */
	public static void appendRowLabelIfNeeded(
		@Nullable CommitInfo commit,
		@Nullable LabelColor color,
		@NotNull LabelStyler styler,
		boolean force,
		@NotNull TextSink sink
	) {
		if (commit != null && (force || hasTrailingText(commit))) {
			String message = commit.getMessage();
			int maxLength = maxLabelLengthProp.getValue();
			// A limit of 0 writes nothing. For a limit of 10 and a 25-character message, the first
			// 10 characters are written followed by the ellipsis text.
			if (maxLength != 0) {
				String label = message.length() > maxLength ? message.substring(0, maxLength) + Ellipsis.TEXT : message;
				LabelStyler.append(label, color != null ? styler.styleFor(color) : TextStyle.PLAIN, sink);
			}
		}
	}

	/**
	 * The widget is not built here, so the caller must run createGraphWidget before using the
	 * view. The initial graph state comes from the provider with no prior state.
	 */
	public CommitGraphView(
		boolean showTags,
		@NotNull Repository repository,
		@NotNull GraphSettings graphSettings,
		@NotNull GraphCellRenderer cellRenderer,
		@NotNull GraphStateProvider stateProvider,
		@NotNull CommitFactory commitFactory,
		@NotNull GraphResources resources,
		boolean readOnly,
		boolean autoScroll,
		GraphLayoutFactory layoutFactory,
		@Nullable GraphDecorationProvider decorationProvider,
		@NotNull CommitNavigator navigator,
		@Nullable GraphFilterFactory filterFactory
	) {
		this.graphState = stateProvider.prepare(null, GraphStateOptions.DEFAULT);
		this.readOnly = readOnly;
		this.showTags = showTags;
		this.repository = repository;
		this.graphSettings = graphSettings;
		this.commitFactory = commitFactory;
		this.autoScroll = autoScroll;
		this.layoutFactory = layoutFactory;
		this.cellRenderer = cellRenderer;
		this.resources = resources;
		this.decorationProvider = decorationProvider;
		this.navigator = navigator;
		this.filterFactory = filterFactory;
	}

	/**
	 * This delegates to the widget, so it requires createGraphWidget to have run.
	 */
	@Override
	public boolean isDisposed() {
		return this.graphWidget.isDisposed();
	}

	@Nullable
	public GraphData getGraphData() {
		return this.graphData;
	}

	public List<CommitRow> getCommitRows() {
		return this.graphWidget.getRows();
	}

	public Set<CommitRow> getSelectedCommits() {
		return this.graphWidget.getSelectedRows();
	}

	@Nullable
	public CommitRow getFirstSelectedCommit() {
		return this.graphWidget.getFocusedRow();
	}

	/**
	 * Returns the selection ordered by ascending row index, whatever order the widget's set uses.
	 */
	public List<CommitRow> getSortedSelectedCommits() {
		return CollectionUtils.sorted(this.getSelectedCommits(), Comparator.comparingInt(CommitRow::getRowIndex));
	}

	public void selectCommits(List<CommitRow> rows, boolean reveal) {
		this.graphWidget.selectRows(reveal, rows);
	}

	public void setHighlightedCommits(@NotNull Set commits) {
		this.highlightedCommits = commits;
	}

	@NotNull
	public GraphState getGraphState() {
		return this.graphState;
	}

	/**
	 * Because graphData, commitFilter and selectionPolicy become null, the next applyFilter
	 * reinstalls renderers even with the same filter objects. Passing null data again right after
	 * a reset is still reported as unchanged, since null matches null and 0 >= 0.
	 */
	public void reset() {
		this.scrollSync.reset();
		this.graphWidget.clear();
		this.rowPainter.reset();
		this.graphData = null;
		this.selectionModel.setRefs(RefSelection.EMPTY);
		this.commitFilter = null;
		this.selectionPolicy = null;
	}

	public GraphTable getGraphWidget() {
		return this.graphWidget;
	}

	/**
	 * Whether the result is non-empty depends on the installed graphData and its query, as decided
	 * in resolveRefsFromCollection.
	 */
	@NotNull
	public RefSelection resolveRefs(@NotNull GraphRef ref) {
		return this.resolveRefsFromCollection(List.of(ref));
	}

	/**
	 * Recomputes the ref selection from all rows currently in the widget and then redraws.
	 */
	public void refreshSelection() {
		if (this.isDisposed()) {
			return;
		}
		this.selectionModel.setRefs(this.resolveRefsFromCommits(this.graphWidget.getRows()));
		this.redrawIfVisible();
	}

	/**
	 * Returns unchanged when the view is disposed or when the same data object arrives without a
	 * newer version. In that case only a redraw happens, and only if the details flag, the state
	 * or the renderers changed. Otherwise the rows, the ref selection and the link flags are
	 * replaced, and the result tells a first install from an update.
	 */
	public InstallResult applyFilter(
		@Nullable GraphData graphData,
		@Nullable ScrollPosition scrollPosition,
		boolean forceReset,
		boolean detailsVisible,
		@NotNull GraphState graphState,
		@NotNull CommitRowFilter commitFilter,
		@NotNull SelectionPolicy selectionPolicy,
		@Nullable SelectionRestorer selectionRestorer
	) {
		if (this.isDisposed()) {
			return InstallResult.unchanged;
		}
		boolean regraph = false;
		if (detailsVisible != this.detailsVisible) {
			this.detailsVisible = detailsVisible;
			regraph = true;
		}
		// This has to be evaluated before this.graphData is reassigned below, because it compares
		// the incoming data with the installed one.
		boolean unchanged = this.isFilterUnchanged(graphData);
		if (graphState != this.graphState) {
			this.graphState = graphState;
			regraph = true;
		}
		// The comparison is by identity, so a new filter object with the same content still
		// rebuilds the renderers and forces a redraw.
		if (commitFilter != this.commitFilter || selectionPolicy != this.selectionPolicy) {
			FilteredRowRenderer renderer = new FilteredRowRenderer(this, commitFilter, selectionPolicy);
			GraphRowStyler styler = new GraphRowStyler(this);
			this.rowPainter.setRenderers(renderer, styler, this.graphWidget.getDisplay());
			this.commitFilter = commitFilter;
			this.selectionPolicy = selectionPolicy;
			regraph = true;
		}
		if (unchanged) {
			if (regraph) {
				this.graphWidget.redraw();
			}
			return InstallResult.unchanged;
		} else {
			// The flag is true only when both the old and the new data exist and one is
			// filtered-empty while the other is not. It is passed to setRows as a reset request,
			// together with forceReset.
			boolean extraSpace = graphData != null && this.graphData != null && this.graphData.isFilteredEmpty() != graphData.isFilteredEmpty();
			// this.graphData must be assigned before resolveRefsFromCommits runs, because ref
			// resolution reads this.graphData and returns EMPTY while it is null.
			this.graphData = graphData;
			this.filterVersion = graphData != null ? graphData.getVersion() : 0;
			List<CommitRow> rows = graphData != null ? graphData.getRows() : Collections.emptyList();
			this.selectionModel.setRefs(this.resolveRefsFromCommits(rows));
			this.updateLinkFlags(rows);
			// A true result from setRows maps to installed and a false one to updated; this also
			// covers installing null data as an empty row list.
			boolean firstInstall = this.graphWidget.setRows(rows, extraSpace || forceReset, scrollPosition, selectionRestorer);
			this.graphWidget.setComplete(graphData == null || graphData.isComplete());
			return firstInstall ? InstallResult.installed : InstallResult.updated;
		}
	}

	@Nullable
	public CommitRow findCommit(@Nullable GraphCommit commit) {
		for (CommitRow row : this.getCommitRows()) {
			if (Objects.equals(row.getCommit(), commit)) {
				return row;
			}
		}

		return null;
	}

	/**
	 * A row present in the widget is selected and revealed, together with the anchor row when
	 * requested and present. Otherwise the request goes to the navigator, and a row without a
	 * commit is ignored.
	 */
	public void revealCommit(@NotNull CommitRow row, boolean includeAnchor, RevealMode mode) {
		if (this.graphWidget.getRows().contains(row)) {
			List<CommitRow> rows = new ArrayList<>();
			rows.add(row);
			if (includeAnchor) {
				CommitRow anchor = this.graphWidget.getAnchorRow();
				if (anchor != null) {
					rows.add(anchor);
				}
			}

			this.graphWidget.selectRows(true, rows);
		} else {
			var commit = row.getCommit();
			if (commit != null) {
				this.navigator.reveal(new RevealRequest(commit, null, mode));
			}
		}
	}

	public void refreshGraph() {
		this.graphWidget.refresh();
	}

	public void addSelectionListener(RowSelectionListener listener) {
		this.rowSelectionListeners.add(listener);
	}

	public void addHoverListener(HoverListener listener) {
		this.hoverListeners.add(listener);
	}

	/**
	 * The order matters here: buildGraph creates scrollSync, rowPainter and extraHandler, which
	 * the selection model, hover handlers and tooltip controller use afterwards.
	 */
	public GraphTable createGraphWidget(Composite parent) {
		this.graphWidget = this.buildGraph(parent);
		this.selectionModel.attach(this.graphWidget.getControl(), this::redrawIfVisible);
		this.graphWidget.setAutoScroll(this.autoScroll);
		this.graphWidget.addSelectionCallback(() -> this.notifyRowSelectionChanged());
		this.graphWidget.setAccessibleText("commit graph", row -> row.getAccessibleText());
		this.installHoverHandlers();
		return this.graphWidget;
	}

	public void repaintGraph() {
		this.graphWidget.repaint();
	}

	/**
	 * Only disposal is checked; a redraw is requested even when the widget is hidden.
	 */
	public void redrawIfVisible() {
		if (!this.graphWidget.isDisposed()) {
			this.graphWidget.redraw();
		}
	}

	/**
	 * A double click is ignored when there is no row, when a ref lies under the pointer, or when
	 * the row's placeholder is active. Ref-row info is passed only when it has an id and is not
	 * synthetic; otherwise null is passed.
	 */
	public void setDoubleClickHandler(CommitDoubleClickHandler handler, boolean withDefaultAction) {
		this.graphWidget.setDoubleClickListener((target, x, y) -> {
			CommitRow row = (CommitRow) target;
			if (row == null) {
				return;
			}

			GraphRef ref = this.findRefAt(new Point(x, y), row);
			if (ref != null) {
				return;
			}

			RowPlaceholder placeholder = row.getPlaceholder();
			if (placeholder != null && placeholder.isActive()) {
				return;
			}

			RefRowInfo info = this.findRowInfo(new Point(x, y), row);
			RefId id = info != null ? info.getId() : null;
			boolean synthetic = info != null && info.isSynthetic();
			BranchInfo branch = row.getBranch();
			handler.notifyDoubleClick(row.getCommit(), id != null && !synthetic ? info : null, branch, row.getRoot());
		});
		if (withDefaultAction) {
			this.graphWidget.setDefaultAction(new DefaultActionHandler(this, handler));
		}
	}

	@NotNull
	public TooltipController createTooltipController(@NotNull ViewContext context) {
		// Each controller gets its own fresh cache, so cached tooltips are not shared between
		// controllers.
		TooltipCache cache = new TooltipCache();
		return TooltipController.install(
			this.graphWidget, new CommitTooltipProvider(this, cache), this.scrollSync, context, new TooltipAnchor(this)
		);
	}

	@NotNull
	public CommitSelection createGraphLinkHandler(@NotNull ViewContext context, @NotNull Runnable runnable) {
		HoverFeedback feedback = context.createHoverFeedback(SWT.CURSOR_HAND, 100, "graphLinkHandling");
		return CommitSelection.create(this, feedback, runnable);
	}

	/**
	 * The widget is given a supplier that reads the field on each call, so updateEmptyMessage
	 * changes the shown text without registering it again.
	 */
	public void setEmptyMessage(@NotNull String message) {
		this.emptyMessage = message;
		this.graphWidget.setEmptyText(() -> this.emptyMessage);
	}

	/**
	 * The filtered-empty check comes before the plain empty check, so data that is both gets the
	 * filter message. Data that is empty with a non-empty history reports that no roots are
	 * selected. The view redraws only when the text actually changes.
	 */
	public void updateEmptyMessage(@NotNull String defaultMessage, @NotNull String loadedMessage, @Nullable GraphData graphData) {
		String text;
		if (graphData == null) {
			text = defaultMessage;
		} else if (graphData.isFilteredEmpty()) {
			text = "No commit matches the filter.";
		} else if (graphData.isEmpty()) {
			if (graphData.getContext().getHistory().isEmpty()) {
				text = "The repository is empty.";
			} else {
				text = "No graph roots selected.";
			}
		} else {
			text = loadedMessage;
		}

		if (!text.equals(this.emptyMessage)) {
			this.emptyMessage = text;
			this.redrawIfVisible();
		}
	}

	@Override
	public GraphTableView getGraphView() {
		// buildGraph always creates a GraphTableControl, so the cast holds for a widget made by
		// createGraphWidget.
		return new GraphTableView((GraphTableControl) this.graphWidget);
	}

	@Override
	@Nullable
	public Repository getRepository() {
		return this.repository;
	}

	public Control getControl() {
		return this.graphWidget.getControl();
	}

	public void setCommitFormat(ButtonAction action) {
		this.graphWidget.setCopyAction(action);
	}

	public void setRefClickListener(@NotNull Consumer<GraphRef> consumer) {
		// The condition accepts only a plain left click: a single click with no modifier keys.
		this.graphWidget.addListener(SWT.MouseUp, (Event event) -> {
			if (event.button == 1 && event.count <= 1 && (event.stateMask & SWT.MODIFIER_MASK) == 0) {
				TableCell cell = this.graphWidget.getCellAt(event.x, event.y);
				if (cell != null && cell.row != null) {
					GraphRef ref = this.findRefAt(new Point(event.x, event.y), (CommitRow) cell.row);
					if (ref != null) {
						// The consumer runs later on the UI thread, after the mouse event has
						// finished, so disposal is checked again at that point.
						UiServices.asyncExec(() -> {
							if (!this.graphWidget.isDisposed()) {
								consumer.accept(ref);
							}
						}, this.graphWidget.getControl());
					}
				}
			}
		});
	}

	/**
	 * The drag support gets a supplier rather than a value, so it always sees the state last set
	 * by applyFilter.
	 */
	public void setCommitSelectionHandler(@NotNull CommitSelectionHandler handler) {
		this.listenersReady = true;
		SelectionDragSupport.install(this.graphWidget, DND.DROP_MOVE, handler, null, () -> {
			return this.graphState;
		});
		SelectionMenuSupport.install(this.graphWidget, new SelectionMenuHandler(this, handler));
	}

	@Nullable
	public RefRowInfo findRowInfo(Point point, CommitRow row) {
		RowLayout layout = row.getLayout();
		List<RowItem> items = layout.getItemsAt(point.x);

		for (RowItem item : items) {
			if (item.getData() instanceof RefRow) {
				RefRow refRow = (RefRow) item.getData();
				if (!refRow.isNavigable()) {
					return null;
				}

				return RefRowInfo.create(
					refRow.getId(),
					refRow.getTargetId(),
					refRow.getName(),
					refRow.getKind(),
					refRow.getDetails()
				);
			}
		}

		return null;
	}

	@Nullable
	public GraphRef findRefAt(Point point, CommitRow row) {
		RowLayout layout = row.getLayout();
		List<RowItem> items = layout.getItemsAt(point.x);

		for (RowItem item : items) {
			if (item.getData() instanceof GraphRef) {
				return (GraphRef) item.getData();
			}
		}

		return null;
	}

	private void installHoverHandlers() {
		Collection<HoverSource> handlers = CollectionUtils.listOf(new HoverSource[]{this.rowPainter, this.extraHandler});
		HoverSupport.install(this.graphWidget, handlers, target -> {
			// both must run, hence no short-circuit
			boolean updated = this.rowPainter.updateHover(target) | this.onHover(target);
			if (updated) {
				this.redrawIfVisible();
			}
		});
	}

	public boolean isRefSelected(@NotNull GraphRef ref) {
		return this.selectionModel.getRefs().contains(ref);
	}

	/**
	 * For example, with version 3 stored for the same data object, incoming version 3 is unchanged
	 * and version 4 is changed. A different data object counts as changed whatever its version.
	 */
	private boolean isFilterUnchanged(@Nullable GraphData newFilter) {
		int newVersion = newFilter != null ? newFilter.getVersion() : 0;
		return this.graphData == newFilter && this.filterVersion >= newVersion;
	}

	@NotNull
	private RefSelection resolveRefsFromCommits(@NotNull List<CommitRow> rows) {
		if (rows.isEmpty()) {
			return RefSelection.EMPTY;
		} else {
			List<GraphRef> refs = new ArrayList<>();

			for (CommitRow row : rows) {
				for (GraphRef ref : row.getRefs()) {
					refs.add(ref);
				}
			}

			if (refs.isEmpty()) {
				return RefSelection.EMPTY;
			} else {
				return this.resolveRefsFromCollection(refs);
			}
		}
	}

	@NotNull
	private RefSelection resolveRefsFromCollection(@NotNull Collection<GraphRef> refs) {
		GraphData graphData = this.graphData;
		if (graphData != null && !refs.isEmpty()) {
			if (graphData.getQuery() instanceof RefQuery query) {
				if (query.getFilter() == null) {
					return RefSelection.EMPTY;
				} else {
					return graphData.getRefSelectionFactory().create(refs);
				}
			} else {
				return RefSelection.EMPTY;
			}
		} else {
			return RefSelection.EMPTY;
		}
	}

	private void updateLinkFlags(@NotNull List<CommitRow> rows) {
		this.hasVisibleRefs = false;
		// When the setting equals 1, rows whose merge state is NONE do not count. Otherwise any
		// row with merge info sets the flag.
		boolean branchOnly = linkStyleProp.getValue() == 1;

		for (CommitRow row : rows) {
			MergeInfo mergeInfo = row.getMergeInfo();
			if (mergeInfo == null) {
				continue;
			}
			if (branchOnly && mergeInfo.getState() == MergeState.NONE) {
				continue;
			}
			this.hasVisibleRefs = true;
		}
	}

	private GraphTable buildGraph(Composite parent) {
		// A single label provider and styler are shared by the scroll sync and the painter.
		// extraHandler must exist before the layers are created, and the layout factory is
		// attached before complete is called.
		LabelStyler styler = new LabelStyler();
		GraphLabelProvider labelProvider = new GraphLabelProvider(this, styler);
		this.scrollSync = new ScrollSync(labelProvider);
		this.rowPainter = new GraphRowPainter(this, this.cellRenderer, this.resources, parent, labelProvider, styler);
		this.extraHandler = this.decorationProvider != null ? this.decorationProvider.createHoverHandler() : null;
		List layers = this.layoutFactory.createLayers(this.rowPainter, this.extraHandler);
		LayerStack layerStack = new LayerStack(layers, this.rowPainter);
		GraphTableControl table = new GraphTableControl(this, parent, layerStack);
		this.layoutFactory.attach(table, layerStack);
		this.layoutFactory.complete();
		if (this.extraHandler != null) {
			// Registering the extra handler as a hover listener is what lets onHover reach it.
			this.addHoverListener(this.extraHandler::onHoverChanged);
		}

		TableDecorations.install(table, new GraphTableDecoration());
		return table;
	}

	final List<RefRow> collectVisibleRows(@NotNull CommitRow row, @NotNull CommitRowFilter filter, @NotNull GraphData graphData, boolean showTags) {
		return collectVisibleCommits(row, filter, graphData, showTags);
	}

	/**
	 * restoreHiddenSelection runs first because it also updates pendingCommits whatever it
	 * returns. A restored selection is preferred over the nearest-commit choice.
	 */
	@Nullable
	private ValuePair chooseSelection(@NotNull List<CommitRow> oldCommits, @NotNull Set<CommitRow> selected, boolean wasVisible, @NotNull List<CommitRow> newCommits, boolean isVisible) {
		ValuePair restored = this.restoreHiddenSelection(oldCommits, selected, wasVisible, newCommits, isVisible);
		ValuePair nearest = this.chooseNearestCommit(oldCommits, selected, wasVisible, newCommits, isVisible);
		return restored != null ? restored : nearest;
	}

	// Picks a single row to select after the rows were replaced
	@Nullable
	private ValuePair chooseNearestCommit(@NotNull List<CommitRow> oldCommits, @NotNull Set<CommitRow> selected, boolean wasVisibleBefore, @NotNull List<CommitRow> newCommits, boolean isVisibleNow) {
		// Returns null for a selection of two or more rows and whenever either visibility flag is
		// true.
		if (selected.size() >= 2 || wasVisibleBefore || isVisibleNow) {
			return null;
		}

		var oldSelected = selected.size() == 1 ? selected.iterator().next() : null;

		// When the compact setting is off and exactly one row was selected, a new row with the
		// same commit wins. If dimming is on and the old row was a head, the first head row in the
		// new list is chosen instead.
		if (!compactProp.getValue() && oldSelected != null) {
			for (CommitRow newCommit : newCommits) {
				if (Objects.equals(oldSelected.getCommit(), newCommit.getCommit())) {
					if (dimProp.getValue() && oldSelected.isHead()) {
						for (CommitRow headCommit : newCommits) {
							if (headCommit.isHead()) {
								return new ValuePair(Collections.singleton(headCommit), false);
							}
						}
					}
					return new ValuePair(Collections.singleton(newCommit), false);
				}
			}
		}

		// This is true when a conflict shows up above the first head in the new rows but did not
		// in the old ones.
		boolean wasFiltered = !hasConflictAtTop(oldCommits) && hasConflictAtTop(newCommits);
		boolean stepByOne;
		boolean requireFilter;
		if (oldSelected != null && !oldSelected.isHead()) {
			if (oldSelected.getMergeInfo() != null || wasFiltered) {
				stepByOne = false;
				requireFilter = true;
			} else {
				return null;
			}
		} else {
			// Checks whether any old row above the first head carries merge info; finding one
			// means marker rows are not required.
			boolean hasMarkersAbove = false;

			for (CommitRow oldCommit : oldCommits) {
				if (oldCommit.isHead()) {
					break;
				}

				if (oldCommit.getMergeInfo() != null) {
					hasMarkersAbove = true;
					break;
				}
			}

			if (hasMarkersAbove) {
				requireFilter = false;
				stepByOne = false;
			} else {
				requireFilter = true;
				stepByOne = true;
			}
		}

		// Candidates are rows with merge info or head rows, and the scan stops at the first head.
		// A candidate scores 0 when its marker presence matches requireFilter and 1 otherwise, and
		// ties keep the earlier row. For example, with requireFilter false and rows [marker M,
		// head H], M scores 1, then H scores 0 and replaces it.
		CommitRow best = null;
		int bestDistance = Integer.MAX_VALUE;
		boolean fallbackAllowed = false;

		for (CommitRow newCommit : newCommits) {
			boolean hasMarker = newCommit.getMergeInfo() != null;
			if (hasMarker || newCommit.isHead()) {
				int distance = requireFilter == hasMarker ? 0 : 1;
				if (distance < bestDistance) {
					bestDistance = distance;
					best = newCommit;
					// The second value is true only when the chosen row has a marker and
					// step-by-one mode is on.
					fallbackAllowed = hasMarker && stepByOne;
				}
				if (newCommit.isHead()) {
					break;
				}
			}
		}

		return best != null ? new ValuePair(Collections.singleton(best), fallbackAllowed) : null;
	}

	// Remembers the selection when the rows get hidden and restores it once they are shown again
	@Nullable
	private ValuePair restoreHiddenSelection(@NotNull List<CommitRow> oldCommits, @NotNull Set<CommitRow> oldSelected, boolean wasVisible, @NotNull List<CommitRow> newCommits, boolean isVisible) {
		// With wasVisible false and isVisible true, the commits of the old selection are saved and
		// null is returned. A later call with wasVisible true and isVisible false selects the new
		// rows holding those commits.
		if (!(wasVisible || !isVisible)) {
			this.pendingCommits = new HashSet<>();

			for (CommitRow selected : oldSelected) {
				GraphCommit commit = selected.getCommit();
				this.pendingCommits.add(commit);
			}

			return null;
		} else if (!wasVisible || isVisible) {
			return null;
		} else if (this.pendingCommits.isEmpty()) {
			return null;
		} else {
			Set<CommitRow> newSelected = new HashSet<>();

			for (CommitRow newCommit : newCommits) {
				if (this.pendingCommits.contains(newCommit.getCommit())) {
					newSelected.add(newCommit);
				}
			}

			// The saved commits are cleared after one attempt even when none of them is found, so
			// a restore never repeats.
			this.pendingCommits = Collections.emptySet();
			return newSelected.size() > 0 ? new ValuePair(newSelected, true) : null;
		}
	}

	private void notifyRowSelectionChanged() {
		for (RowSelectionListener listener : this.rowSelectionListeners) {
			listener.rowSelectionChanged();
		}
	}

	private boolean onHover(@Nullable HoverTarget target) {
		boolean anyUiChanges = false;

		for (HoverListener listener : this.hoverListeners) {
			// Every listener is called without short-circuiting, so each one sees the hover
			// change.
			if (listener.hoverChanged(target)) {
				anyUiChanges = true;
			}
		}

		return anyUiChanges;
	}

	private static void appendLabel(@NotNull String text, boolean trailing, @NotNull LabelColor color, @NotNull LabelStyler styler, @NotNull StyledTextSink sink) {
		LabelStyler.append(text, styler.styleFor(color), sink);
		if (trailing && detailedConflictProp.getValue()) {
			// Bold is turned off first so that the ellipsis hint does not inherit bold from the
			// label style.
			sink.setBold(false);
			sink.append(Ellipsis.TEXT, com.syntevo.norterex.TextStyles.HINT);
		}
	}

	/**
	 * Rows are scanned up to and including the first head row, so a conflict on the head row
	 * itself counts.
	 */
	private static boolean hasConflictAtTop(List<CommitRow> rows) {
		for (CommitRow row : rows) {
			MergeInfo mergeInfo = row.getMergeInfo();
			if (mergeInfo != null && mergeInfo.getState() == MergeState.CONFLICTS) {
				return true;
			}

			if (row.isHead()) {
				break;
			}
		}

		return false;
	}

	/**
	 * Looks only at characters after the summary's length. For summary "Fix", the message
	 * "Fix\n\nMore" returns true while "Fix  \n" returns false, and a message no longer than the
	 * summary returns false.
	 */
	private static boolean hasTrailingText(@NotNull CommitInfo commit) {
		String text = commit.getMessage();
		String summary = commit.getSummary();
		if (text.length() == summary.length()) {
			return false;
		} else {
			for (int i = summary.length(); i < text.length(); i++) {
				if (!Character.isWhitespace(text.charAt(i))) {
					return true;
				}
			}
			return false;
		}
	}
}
