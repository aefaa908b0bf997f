/*
 * The selected file's diff is computed off the UI thread and shown here. show records the file,
 * cancels any running computation, advances generation and submits compute to a one-thread
 * executor; the result, or any error, is posted back to the UI thread and dropped unless
 * generation is unchanged. showDiffModel hands the model to the three text panes and the
 * controller, keeping each pane's caret line and scroll pixel. While a model is shown, scrolling
 * one side pane maps its top line onto the other, the gutter draws a polygon per block joining the
 * two sides, and hovering or clicking a moved block previews its counterpart through the
 * controller. The apply actions fill the toolbar and every pane's context menu, and their
 * enablement is refreshed on focus, on caret moves and when a menu opens.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The changes view: the diff of one file of a diff source, side by side (with the gutter between
 * the sides and the moved-block pane) or unified. The diff is computed off the UI thread. When the
 * new side is the working tree file, the apply actions copy changes into it.
 * <p>
 * Use: {@code new ChangesView(parent, options)}, then {@link #show(DiffSource, String)} for the
 * selected file.
 */
final class ChangesView implements DiffModelHolder {

	private final DiffOptions options;
	private final Composite control;
	private final StackLayout stack = new StackLayout();
	private final Label message;
	private final Composite diff;
	private final TabFolder tabs;
	private final SideDiffPane leftPane;
	private final SideDiffPane rightPane;
	private final UnifiedDiffPane unifiedPane;
	private final Canvas gutter;
	final SideBySideDiffController controller;
	private final List<ApplyAction> actions = new ArrayList<>();
	private final List<ToolItem> leftItems = new ArrayList<>();
	/**
	 * One thread, so submitted computations run one at a time; as a daemon it does not keep the
	 * JVM running.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor(work -> {
		final Thread thread = new Thread(work, "changes view diff");
		thread.setDaemon(true);
		return thread;
	});
	/**
	 * One fixed scheme colours the panes, the gutter polygons and the controller.
	 */
	private final ColorScheme colors = ColorScheme.LIGHT;
	/**
	 * Null while a message shows; the gutter, hover and apply handlers all return early on null.
	 */
	@Nullable
	private DiffModel model;
	@Nullable
	private DiffSource source;
	@Nullable
	private String path;
	/**
	 * The moved block last hovered or clicked; Keep Comparison confirms it.
	 */
	@Nullable
	private ComparisonTarget lastTarget;
	@Nullable
	private Future<?> running;
	/**
	 * Flag of the running computation; compute's progress callback polls it and throws
	 * CancelledException once it is set.
	 */
	@Nullable
	private AtomicBoolean cancel;
	/**
	 * Only read and written on the UI thread: show increments it, and each posted result or error
	 * keeps the value it started with and is ignored when a later show has changed it.
	 */
	private int generation;
	/**
	 * When setting the other pane's top index leads back into syncScroll, the nested call returns
	 * at once.
	 */
	private boolean syncing;

	ChangesView(@NotNull Composite parent, @NotNull DiffOptions options) {
		this.options = options;
		control = new Composite(parent, SWT.NONE);
		control.setLayout(stack);
		// message and diff are the two children of the stack layout; stack.topControl selects the
		// one that shows.
		message = new Label(control, SWT.CENTER | SWT.WRAP);
		diff = new Composite(control, SWT.NONE);
		diff.setLayout(new GridLayout(1, false));
		final ToolBar toolBar = new ToolBar(diff, SWT.FLAT | SWT.RIGHT);
		tabs = new TabFolder(diff, SWT.TOP);
		tabs.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		final Composite sideBySide = new Composite(tabs, SWT.NONE);
		// Three columns, left pane, gutter, right pane, with zero margins and spacing.
		final GridLayout layout = new GridLayout(3, false);
		layout.marginWidth = layout.marginHeight = layout.horizontalSpacing = 0;
		sideBySide.setLayout(layout);
		final SwitchPanel leftSwitch = new SwitchPanel(sideBySide);
		leftPane = new SideDiffPane(leftSwitch, Side.LEFT);
		final SwitchPanel middle = new SwitchPanel(sideBySide);
		gutter = new Canvas(middle, SWT.DOUBLE_BUFFERED);
		final SwitchPanel rightSwitch = new SwitchPanel(sideBySide);
		rightPane = new SideDiffPane(rightSwitch, Side.RIGHT);
		leftSwitch.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		final GridData middleData = new GridData(SWT.FILL, SWT.FILL, false, true);
		// The gutter column is 28 pixels wide and does not grab width, so the two side columns
		// split the remainder.
		middleData.widthHint = 28;
		middle.setLayoutData(middleData);
		rightSwitch.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		final TabItem sideBySideItem = new TabItem(tabs, SWT.NONE);
		sideBySideItem.setText("Side by Side");
		sideBySideItem.setControl(sideBySide);
		unifiedPane = new UnifiedDiffPane(tabs);
		final TabItem unifiedItem = new TabItem(tabs, SWT.NONE);
		unifiedItem.setText("Unified");
		unifiedItem.setControl(unifiedPane.text);

		// Every topic gets the same tooltip text.
		controller = new SideBySideDiffController(new DiffSettings(4), new ThemeSettings(colors),
				topic -> "The counterpart of the moved block. Keep it to leave it open.", this, sideBySide,
				new SideView(leftSwitch, leftPane), middle, gutter, new SideView(rightSwitch, rightPane));
		controller.bindListeners(new ButtonAction("Keep Comparison") {
			@Override
			protected void execute() {
				// Without a hovered or clicked moved block yet, Keep Comparison does nothing.
				if (lastTarget != null) {
					controller.confirmSelection(lastTarget);
				}
			}
		}, new ButtonAction("Close Comparison") {
			@Override
			protected void execute() {
				controller.clearSelection();
			}
		}, this::updateActions);
		controller.registerState(new ViewStateStore());

		final ChangesApplyActions applyActions = new ChangesApplyActions(unifiedPane, leftPane, rightPane, this);
		// Every action is collected into actions for the context menus; the second consumer adds a
		// toolbar item that stores its action as data, which updateActions reads back. This must
		// run before the menus are built below.
		applyActions.addActions(action -> actions.add(action), apply -> {
			final ToolItem item = new ToolItem(toolBar, SWT.PUSH);
			item.setText(apply.getLabel());
			item.setData(apply);
			item.addListener(SWT.Selection, event -> apply.execute());
			leftItems.add(item);
		});
		gutter.addListener(SWT.Paint, event -> paintGutter(event.gc));
		// a click on a block's join in the gutter applies the block to the editable side
		gutter.addListener(SWT.MouseDown, event -> {
			final SideBlock block = blockInGutter(event.y);
			// sideBlockApply can return null, in which case the click does nothing; its flag is
			// whether the model has a line target on the right side.
			final Runnable apply = block == null || model == null ? null
					: applyActions.sideBlockApply(block, model.getLineTarget(Side.RIGHT) != null);
			if (apply != null) {
				apply.run();
			}
		});
		// addMenu reads actions now, so menu item i stands for actions.get(i).
		for (TextView pane : new TextView[] {leftPane, rightPane, unifiedPane}) {
			addMenu(pane.text);
			pane.text.addListener(SWT.FocusIn, event -> updateActions());
			pane.text.addListener(ST.CaretMoved, event -> updateActions());
		}
		for (SideDiffPane pane : new SideDiffPane[] {leftPane, rightPane}) {
			pane.text.getVerticalBar().addListener(SWT.Selection, event -> onScrolled(pane.side));
			// The wheel case is deferred with asyncExec, so onScrolled runs after the wheel event
			// has been handled and reads the pane's new top index.
			pane.text.addListener(SWT.MouseVerticalWheel, event -> control.getDisplay().asyncExec(() -> onScrolled(pane.side)));
			pane.text.addListener(SWT.FocusIn, event -> controller.onSideFocus(pane.side));
			pane.text.addListener(SWT.MouseMove, event -> {
				final ComparisonTarget target = movedBlockAt(pane, event.y);
				if (target != null) {
					lastTarget = target;
					controller.requestSelect(target);
				}
				else if (lastTarget != null) {
					// off the moved block, its preview ends
					controller.deselect(lastTarget);
				}
			});
			pane.text.addListener(SWT.MouseDown, event -> {
				// Only button 1 toggles the selection of a moved block.
				final ComparisonTarget target = event.button == 1 ? movedBlockAt(pane, event.y) : null;
				if (target != null) {
					lastTarget = target;
					controller.toggleSelect(target);
				}
			});
		}
		// shutdownNow interrupts a computation still running when the view is disposed.
		control.addListener(SWT.Dispose, event -> executor.shutdownNow());
		showMessage("Select a file to see its changes.");
	}

	@NotNull
	Control getControl() {
		return control;
	}

	/**
	 * Shows the diff of a file of the diff source, or none without a file; it is computed off the UI thread.
	 */
	void show(@Nullable DiffSource source, @Nullable String path) {
		// Widgets and generation are touched here, so the call must be on the UI thread.
		Checks.assertUiThread();
		this.source = source;
		this.path = path;
		if (running != null) {
			// The flag makes the old job throw CancelledException at its next progress callback,
			// and the interrupt stops it if it is blocked.
			Checks.notNull(cancel).set(true);
			running.cancel(true);
		}
		// Incremented even when clearing the view. Example: show(a) takes generation 5 and show(b)
		// then takes 6; when a's result is posted, 5 != 6 and it is dropped.
		final int current = ++generation;
		if (source == null || path == null) {
			showMessage("Select a file to see its changes.");
			return;
		}
		final AtomicBoolean cancelled = new AtomicBoolean();
		cancel = cancelled;
		// Errors from the worker thread are posted to the UI thread and shown only while this
		// request is still current.
		final DiffUserDataManager errors = new DiffUserDataManager(error -> UiServices.asyncExec(() -> {
			if (current == generation) {
				showMessage(error);
			}
		}, control));
		showMessage("Computing the diff of " + path + " ...");
		running = executor.submit(() -> {
			try {
				final DiffModel computed = compute(source, path, cancelled, errors);
				UiServices.asyncExec(() -> {
					if (current == generation) {
						showDiffModel(computed, null);
					}
				}, control);
			}
			catch (DiffException e) {
				// A CancelledException, being a DiffException, also lands here; whatever it
				// reports fails the generation check, since only show sets the cancel flag and
				// show then advances generation.
				errors.handleException(e);
			}
			catch (IOException ignored) {
				// the error was handed to the errors manager
			}
			catch (RuntimeException e) {
				Resources.getLogger("sc.changesview").error("The diff of " + path + " failed", e);
				// Unexpected failures are logged with their stack trace and then shown as a
				// message like other diff errors.
				errors.handleException(new DiffException("The diff could not be computed: " + e));
			}
		});
	}

	@NotNull
	private DiffModel compute(@NotNull DiffSource source, @NotNull String path, @NotNull AtomicBoolean cancelled, @NotNull DiffUserDataManager errors) throws DiffException, IOException {
		final PreparedFiles files = PreparedFiles.prepare(options, source, path);
		// The progress callback ignores the amount worked and only polls the cancel flag.
		final DiffModel computed = new GuardedCall(options, files, errors).call(worked -> {
			if (cancelled.get()) {
				throw new CancelledException();
			}
		});
		// When the new side is a working tree file, the right side is made editable against that
		// file.
		if (files.workingFile != null) {
			computed.makeEditable(Side.RIGHT, files.workingFile);
		}
		return computed;
	}

	private void showMessage(@NotNull String text) {
		// Clearing the model here and in the controller stops the gutter, hover and apply handlers
		// from acting while the message shows.
		model = null;
		controller.setModel(null);
		message.setText(text);
		stack.topControl = message;
		control.layout(true);
	}

	@Override
	@Nullable
	public DiffModel getDiffModel() {
		return model;
	}

	@Override
	public void execute(@NotNull Runnable edit, @Nullable Side side) {
		edit.run();
		(side == null ? unifiedPane : side.isLeft() ? leftPane : rightPane).text.setFocus();
	}

	@Override
	public void refresh() {
		// source and path must have been set by show with a file; otherwise notNull throws.
		final DiffSource current = Checks.notNull(source);
		final List<String> errors = new ArrayList<>();
		try {
			// Recomputes synchronously with a flag nobody sets; on success only the model field
			// changes, and nothing is redrawn here.
			model = compute(current, Checks.notNull(path), new AtomicBoolean(), new DiffUserDataManager(errors::add));
		}
		catch (DiffException | IOException e) {
			// The first collected error wins over the exception message; String.valueOf turns a
			// null message into the text "null".
			showMessage(errors.isEmpty() ? String.valueOf(e.getMessage()) : errors.getFirst());
		}
	}

	@Override
	public void showDiffModel(@NotNull DiffModel model, @Nullable Side side) {
		// Caret line and top pixel of the left, right and unified panes are saved before the new
		// model replaces their text and restored afterwards.
		final int[] caretLines = new int[3];
		final int[] topPixels = new int[3];
		final StyledText[] panes = {leftPane.text, rightPane.text, unifiedPane.text};
		for (int i = 0; i < 3; i++) {
			caretLines[i] = panes[i].getLineAtOffset(panes[i].getCaretOffset());
			topPixels[i] = panes[i].getTopPixel();
		}
		this.model = model;
		// The panes are attached before the controller and the panes' show calls use the model.
		model.attach(leftPane.text, rightPane.text, unifiedPane.text);
		controller.setModel(model);
		// the comparison panes look like the diff panes
		controller.setColors(colors);
		controller.setFont(leftPane.text.getFont());
		controller.setWordWrap(leftPane.text.getWordWrap());
		controller.setLeftMargin(leftPane.text.getLeftMargin());
		controller.setRightMargin(leftPane.text.getRightMargin());
		leftPane.show(model, colors);
		rightPane.show(model, colors);
		unifiedPane.show(model, colors);
		for (int i = 0; i < 3; i++) {
			if (panes[i].getLineCount() > 0) {
				panes[i].setCaretOffset(panes[i].getOffsetAtLine(Math.min(caretLines[i], panes[i].getLineCount() - 1)));
			}
			panes[i].setTopPixel(topPixels[i]);
		}
		stack.topControl = diff;
		// The diff page replaces the message, and the second argument relays out all descendants
		// too.
		control.layout(true, true);
		// Block positions depend on the new text, so the gutter is repainted.
		gutter.redraw();
		updateActions();
	}

	/**
	 * Scrolls the other side's pane in step with the given side's pane.
	 */
	void syncScroll(@NotNull Side side) {
		final DiffModel current = model;
		if (syncing || current == null) {
			return;
		}
		syncing = true;
		try {
			final StyledText from = side.isLeft() ? leftPane.text : rightPane.text;
			final StyledText to = side.isLeft() ? rightPane.text : leftPane.text;
			// The source pane's top line is mapped through the model: if mapPosition(LEFT, 40)
			// yields 37, the right pane's top line becomes 37.
			to.setTopIndex(current.mapPosition(side, from.getTopIndex()));
			// The joins follow both panes' line pixels, so they change with every scroll.
			gutter.redraw();
		}
		finally {
			syncing = false;
		}
	}

	private void onScrolled(@NotNull Side side) {
		// The wheel path runs later through asyncExec and can arrive after the view is disposed.
		if (!control.isDisposed()) {
			syncScroll(side);
			controller.scrollToSelectedLine();
		}
	}

	@Nullable
	private ComparisonTarget movedBlockAt(@NotNull SideDiffPane pane, int y) {
		final DiffModel current = model;
		if (current == null || pane.text.getLineCount() == 0) {
			return null;
		}
		// The pixel y is turned into a line of this pane; the first move containing that line on
		// this side wins.
		final int line = pane.text.getLineIndex(y);
		final Side other = pane.side.opposite();
		for (SideBlock move : current.getMoves()) {
			if (move.contains(pane.side, line)) {
				final String title = (pane.side.isLeft() ? "Moved to lines " : "Moved from lines ") + (move.getStart(other) + 1) + "-" + move.getEnd(other);
				// The target covers the other side's range first, then this pane's range.
				return new ComparisonTarget(other, title, ComparisonSource.CURRENT, move.getStart(other), move.getEnd(other),
						move.getStart(pane.side), move.getEnd(pane.side), null);
			}
		}
		return null;
	}

	private void addMenu(@NotNull StyledText text) {
		final Menu menu = new Menu(text);
		for (ApplyAction action : actions) {
			final MenuItem item = new MenuItem(menu, SWT.PUSH);
			item.setText(action.getLabel());
			item.addListener(SWT.Selection, event -> action.execute());
		}
		menu.addListener(SWT.Show, event -> {
			// Actions are refreshed first, and item i takes its enablement from action i, relying
			// on the order the items were built in.
			updateActions();
			for (int i = 0; i < actions.size(); i++) {
				menu.getItem(i).setEnabled(actions.get(i).isEnabled());
			}
		});
		text.setMenu(menu);
	}

	private void updateActions() {
		for (ApplyAction action : actions) {
			// update runs before isEnabled is read, so the toolbar shows current state.
			action.update();
		}
		for (ToolItem item : leftItems) {
			item.setEnabled(((ApplyAction)item.getData()).isEnabled());
		}
	}

	/**
	 * Joins each block of the left pane to its block in the right pane.
	 */
	private void paintGutter(@NotNull org.eclipse.swt.graphics.GC gc) {
		final DiffModel current = model;
		if (current == null) {
			return;
		}
		for (SideBlock block : current.getBlocks()) {
			final int[] join = gutterJoin(block);
			// Each polygon is filled with the colour of the block's change type and outlined with
			// the GC's current foreground.
			gc.setBackground(colors.of(block.getChangeType()));
			gc.fillPolygon(join);
			gc.drawPolygon(join);
		}
	}

	@NotNull
	private int[] gutterJoin(@NotNull SideBlock block) {
		final int width = gutter.getSize().x;
		// Shifts pane coordinates into gutter coordinates through display positions, in case the
		// pane and gutter tops differ.
		final int offset = leftPane.text.toDisplay(0, 0).y - gutter.toDisplay(0, 0).y;
		final int leftTop = leftPane.text.getLinePixel(block.getStart(Side.LEFT)) + offset;
		final int leftBottom = leftPane.text.getLinePixel(block.getEnd(Side.LEFT)) + offset;
		final int rightTop = rightPane.text.getLinePixel(block.getStart(Side.RIGHT)) + offset;
		final int rightBottom = rightPane.text.getLinePixel(block.getEnd(Side.RIGHT)) + offset;
		// The points run left top, right top, right bottom, left bottom. Example: left lines at
		// pixels 100 to 140, right at 60 to 60, offset 0, width 28 give {0, 100, 28, 60, 28, 60,
		// 0, 140}.
		return new int[] {0, leftTop, width, rightTop, width, rightBottom, 0, leftBottom};
	}

	@Nullable
	private SideBlock blockInGutter(int y) {
		for (SideBlock block : model == null ? List.<SideBlock>of() : model.getBlocks()) {
			final int[] join = gutterJoin(block);
			// Hit testing uses only the vertical span, from the higher top to the lower bottom,
			// padded by 2 pixels; for the example above y from 58 to 142 hits. The first such
			// block in getBlocks order wins.
			if (y >= Math.min(join[1], join[3]) - 2 && y <= Math.max(join[5], join[7]) + 2) {
				return block;
			}
		}
		return null;
	}
}
