/*
 * A single canvas draws every row of the commit graph through a layer stack and turns mouse,
 * wheel, scroll bar and keys into selection, focus and scrolling. Rows, the selected set, the
 * focused row, the range anchor and the first visible row index live in this class's fields. The
 * paint, input and setter paths all update those fields and then redraw. Every selection change,
 * except from clear, ends in notifySelection so callbacks read the new state.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The graph table as one canvas that paints its rows with the layer stack: mouse and keyboard
 * selection, scrolling, double click, Enter and the text shown without rows.
 */
public final class GraphTableControl implements GraphTable {
	@NotNull private final CommitGraphView view;
	@NotNull private final Canvas canvas;
	/**
	 * Replaceable through setLayers; its row height sets the row grid for painting, hit testing,
	 * paging and scrolling.
	 */
	@NotNull private LayerStack layers;
	private final List<GraphTableDecoration> decorations = new ArrayList<>();
	private final List<SelectionCallback> selectionCallbacks = new ArrayList<>();
	private List<CommitRow> rows = List.of();
	/**
	 * Insertion-ordered, so the first restored row in setRows becomes the focused row.
	 */
	private final Set<CommitRow> selected = new LinkedHashSet<>();
	@Nullable private CommitRow focused;
	@Nullable private CommitRow anchor;
	/**
	 * Index of the row painted at the top edge; refresh clamps it to the row count.
	 */
	private int top;
	private boolean complete = true;
	private boolean autoScroll;
	private Supplier<String> emptyText = () -> "";
	@Nullable private DoubleClickListener doubleClickListener;
	@Nullable private DefaultActionHandler defaultAction;
	@Nullable private ButtonAction copyAction;

	public GraphTableControl(@NotNull CommitGraphView view, @NotNull Composite parent, @NotNull LayerStack layers) {
		this.view = view;
		this.layers = layers;
		// NO_BACKGROUND fits because paint fills the whole client area itself.
		canvas = new Canvas(parent, SWT.V_SCROLL | SWT.DOUBLE_BUFFERED | SWT.NO_BACKGROUND);
		canvas.addListener(SWT.Paint, e -> paint(e.gc));
		canvas.addListener(SWT.Resize, e -> refresh());
		canvas.getVerticalBar().addListener(SWT.Selection, e -> {
			top = canvas.getVerticalBar().getSelection();
			canvas.redraw();
		});
		// A wheel turned up gives a positive count and so lowers top; scrollTo and refresh clamp
		// the result.
		canvas.addListener(SWT.MouseVerticalWheel, e -> scrollTo(top - e.count));
		canvas.addListener(SWT.MouseDown, this::mouseDown);
		canvas.addListener(SWT.MouseDoubleClick, e -> {
			if (e.button == 1 && doubleClickListener != null) {
				doubleClickListener.doubleClicked(rowAt(e.y), e.x, e.y);
			}
		});
		canvas.addListener(SWT.KeyDown, this::keyDown);
		// Vetoing these traversals keeps Return and the arrow keys inside the table, where keyDown
		// handles them instead of moving focus.
		canvas.addListener(SWT.Traverse, e -> e.doit = e.detail != SWT.TRAVERSE_RETURN && e.detail != SWT.TRAVERSE_ARROW_NEXT && e.detail != SWT.TRAVERSE_ARROW_PREVIOUS);
		// The selection colour and the focus rectangle depend on focus, so both focus changes
		// repaint.
		canvas.addListener(SWT.FocusIn, e -> canvas.redraw());
		canvas.addListener(SWT.FocusOut, e -> canvas.redraw());
	}

	void setLayers(@NotNull LayerStack layers) {
		this.layers = layers;
	}

	void addDecoration(@NotNull GraphTableDecoration decoration) {
		decorations.add(decoration);
	}

	boolean isComplete() {
		return complete;
	}

	@Override
	public boolean isDisposed() {
		return canvas.isDisposed();
	}

	@NotNull
	@Override
	public List<CommitRow> getRows() {
		return rows;
	}

	@NotNull
	@Override
	public Set<CommitRow> getSelectedRows() {
		return Collections.unmodifiableSet(new LinkedHashSet<>(selected));
	}

	@Nullable
	@Override
	public CommitRow getFocusedRow() {
		return focused;
	}

	@Nullable
	@Override
	public CommitRow getAnchorRow() {
		return anchor;
	}

	@Override
	public void selectRows(boolean reveal, @NotNull List<CommitRow> rows) {
		selected.clear();
		for (CommitRow row : rows) {
			selected.add(row);
		}
		// Duplicates in rows collapse in the set; focus goes to the first given row. Callbacks are
		// notified even if the selection did not change.
		focused = selected.isEmpty() ? null : rows.getFirst();
		anchor = focused;
		if (reveal && focused != null) {
			reveal(focused.getRowIndex());
		}
		canvas.redraw();
		notifySelection();
	}

	@Override
	public void clear() {
		rows = List.of();
		selected.clear();
		focused = null;
		anchor = null;
		top = 0;
		refresh();
	}

	@NotNull
	@Override
	public Display getDisplay() {
		return canvas.getDisplay();
	}

	@Override
	public void redraw() {
		canvas.redraw();
	}

	@Override
	public void repaint() {
		canvas.redraw();
		canvas.update();
	}

	@Override
	public void refresh() {
		final ScrollBar bar = canvas.getVerticalBar();
		// At least one row counts as visible, so a canvas shorter than a row still gets a valid
		// thumb.
		final int visible = Math.max(1, canvas.getClientArea().height / layers.getRowHeight());
		// With 100 rows and 20 visible, top can be at most 80; with fewer rows than visible, the
		// upper bound is negative and top becomes 0.
		top = Math.max(0, Math.min(top, rows.size() - visible));
		// The maximum is at least 1, so an empty table still gets a valid scroll range.
		bar.setValues(top, 0, Math.max(rows.size(), 1), visible, 1, visible);
		canvas.redraw();
	}

	@Override
	public boolean setRows(@NotNull List<CommitRow> rows, boolean reset, @Nullable ScrollPosition position, @Nullable SelectionRestorer restorer) {
		final boolean wasEmpty = this.rows.isEmpty();
		final Set<CommitRow> oldSelection = new LinkedHashSet<>(selected);
		this.rows = List.copyOf(rows);
		selected.clear();
		if (restorer != null) {
			// Without a restorer the old selection is dropped; the restorer maps it onto the new
			// row list.
			selected.addAll(restorer.restore(oldSelection, this.rows));
		}
		focused = selected.isEmpty() ? null : selected.iterator().next();
		anchor = focused;
		// A given position wins over reset; with neither, top stays and refresh clamps it to the
		// new rows.
		if (position != null) {
			top = position.topRow();
		}
		else if (reset) {
			top = 0;
		}
		refresh();
		if (autoScroll && focused != null) {
			reveal(focused.getRowIndex());
		}
		// Set equality ignores order, so only a real change in membership notifies.
		if (!oldSelection.equals(selected)) {
			notifySelection();
		}
		return wasEmpty;
	}

	@Override
	public void setComplete(boolean complete) {
		this.complete = complete;
		canvas.redraw();
	}

	@NotNull
	@Override
	public Control getControl() {
		return canvas;
	}

	@Override
	public void setAutoScroll(boolean autoScroll) {
		this.autoScroll = autoScroll;
	}

	@Override
	public void addSelectionCallback(@NotNull SelectionCallback callback) {
		selectionCallbacks.add(callback);
	}

	@Override
	public void setAccessibleText(@NotNull String name, @NotNull Function<CommitRow, String> rowText) {
		// Each call adds another listener; the name is built when asked, from the row focused at
		// that moment.
		canvas.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			@Override
			public void getName(AccessibleEvent e) {
				e.result = focused != null ? name + ": " + rowText.apply(focused) : name;
			}
		});
	}

	@Override
	public void setDoubleClickListener(@NotNull DoubleClickListener listener) {
		doubleClickListener = listener;
	}

	@Override
	public void setDefaultAction(@NotNull DefaultActionHandler handler) {
		defaultAction = handler;
	}

	@Override
	public void setEmptyText(@NotNull Supplier<String> text) {
		emptyText = text;
		canvas.redraw();
	}

	@Override
	public void setCopyAction(@NotNull ButtonAction action) {
		copyAction = action;
	}

	@Override
	public void addListener(int type, @NotNull Listener listener) {
		canvas.addListener(type, listener);
	}

	@Nullable
	@Override
	public TableCell getCellAt(int x, int y) {
		final CommitRow row = rowAt(y);
		if (row == null) {
			return null;
		}
		// Without a graph painter the graph width is 0, so every cell gets lane -1.
		final int graphWidth = view.rowPainter instanceof GraphRowPainter painter ? painter.getGraphWidth() : 0;
		// For a lane width of 16 at 150% zoom, lanes are 24 pixels wide, and x = 50 falls in lane
		// 2.
		final int laneWidth = CommitGraphView.widthProp.getValue() * CommitGraphView.zoomProp.getValue() / 100;
		return new TableCell(row, x < graphWidth ? x / laneWidth : -1);
	}

	@Nullable
	CommitRow rowAt(int y) {
		// With rows 22 high and top = 10, y = 50 gives index 12; a negative y yields null.
		final int index = top + y / layers.getRowHeight();
		return y >= 0 && index < rows.size() ? rows.get(index) : null;
	}

	private void paint(GC gc) {
		final Rectangle area = canvas.getClientArea();
		gc.setBackground(canvas.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		gc.fillRectangle(area);
		if (rows.isEmpty()) {
			final String text = emptyText.get();
			final Point extent = gc.textExtent(text);
			gc.setForeground(canvas.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
			// Centred horizontally and a third of the way down, never closer than 4 pixels to the
			// left or top edge.
			gc.drawString(text, Math.max(4, (area.width - extent.x) / 2), Math.max(4, area.height / 3), true);
			return;
		}
		final int height = layers.getRowHeight();
		// The +2 covers the partly visible bottom row and one more; the row count caps it.
		final int last = Math.min(rows.size(), top + area.height / height + 2);
		// All backgrounds are filled before any layer paints, so one row's fill never covers
		// drawing that a layer puts on its neighbour.
		for (int i = top; i < last; i++) {
			final CommitRow row = rows.get(i);
			final int y = (i - top) * height;
			if (selected.contains(row)) {
				gc.setBackground(canvas.getDisplay().getSystemColor(canvas.isFocusControl() ? SWT.COLOR_LIST_SELECTION : SWT.COLOR_WIDGET_LIGHT_SHADOW));
				gc.fillRectangle(0, y, area.width, height);
			}
			else if (view.rowPainter instanceof GraphRowPainter painter && painter.isHighlighted(row)) {
				gc.setBackground(canvas.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
				gc.fillRectangle(0, y, area.width, height);
			}
		}
		for (int i = top; i < last; i++) {
			final int y = (i - top) * height;
			// Layers get the selected look only while the canvas has focus.
			layers.paint(gc, rows, i, new Rectangle(0, y, area.width, height), selected.contains(rows.get(i)) && canvas.isFocusControl());
			if (rows.get(i) == focused && canvas.isFocusControl()) {
				gc.setForeground(canvas.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
				gc.drawFocus(0, y, area.width, height);
			}
		}
		for (GraphTableDecoration decoration : decorations) {
			// Decorations get the row slot after the last painted row; it is visible only when the
			// rows end above the bottom edge.
			decoration.paint(gc, this, new Rectangle(0, (last - top) * height, area.width, height));
		}
	}

	private void mouseDown(Event e) {
		canvas.setFocus();
		final CommitRow row = rowAt(e.y);
		if (row == null) {
			return;
		}
		// A right click on an already selected row keeps a multi-selection for the context menu.
		if (e.button == 3 && selected.contains(row)) {
			return;
		}
		// A Shift range keeps its anchor, so further Shift clicks extend from the same row.
		if ((e.stateMask & SWT.SHIFT) != 0 && anchor != null) {
			selectRange(anchor, row);
		}
		else if ((e.stateMask & SWT.MOD1) != 0) {
			// MOD1 toggles the row and moves the anchor to it.
			if (!selected.remove(row)) {
				selected.add(row);
			}
			anchor = row;
		}
		else {
			selected.clear();
			selected.add(row);
			anchor = row;
		}
		focused = row;
		canvas.redraw();
		notifySelection();
	}

	private void keyDown(Event e) {
		if (e.character == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
			if (defaultAction != null) {
				defaultAction.run();
			}
			return;
		}
		if ((e.stateMask & SWT.MOD1) != 0 && e.keyCode == 'c' && copyAction != null) {
			copyAction.run();
			return;
		}
		if ((e.stateMask & SWT.MOD1) != 0 && e.keyCode == 'a') {
			selectRows(false, rows);
			return;
		}
		// One row of overlap stays when paging: with 20 visible rows, Page Down moves by 19.
		final int page = Math.max(1, canvas.getClientArea().height / layers.getRowHeight() - 1);
		// With no focused row, Down goes to row 0 and Up to -2, which the clamp also turns into 0.
		final int current = focused != null ? focused.getRowIndex() : -1;
		final int target = switch (e.keyCode) {
			case SWT.ARROW_UP -> current - 1;
			case SWT.ARROW_DOWN -> current + 1;
			case SWT.PAGE_UP -> current - page;
			case SWT.PAGE_DOWN -> current + page;
			case SWT.HOME -> 0;
			case SWT.END -> rows.size() - 1;
			// MIN_VALUE stands for keys that do not move the focus.
			default -> Integer.MIN_VALUE;
		};
		if (target == Integer.MIN_VALUE || rows.isEmpty()) {
			return;
		}
		final CommitRow row = rows.get(Math.clamp(target, 0, rows.size() - 1));
		if ((e.stateMask & SWT.SHIFT) != 0 && anchor != null) {
			selectRange(anchor, row);
		}
		else {
			selected.clear();
			selected.add(row);
			anchor = row;
		}
		focused = row;
		reveal(row.getRowIndex());
		canvas.redraw();
		notifySelection();
	}

	private void selectRange(CommitRow from, CommitRow to) {
		selected.clear();
		final int start = Math.min(from.getRowIndex(), to.getRowIndex());
		final int end = Math.max(from.getRowIndex(), to.getRowIndex());
		// Bounds are inclusive and use each row's own index; the size check stops at the end of
		// the current rows.
		for (int i = start; i <= end && i < rows.size(); i++) {
			selected.add(rows.get(i));
		}
	}

	/**
	 * Scrolls as little as possible: with top 10 and 20 visible rows, index 35 gives top 16.
	 */
	private void reveal(int index) {
		final int visible = Math.max(1, canvas.getClientArea().height / layers.getRowHeight());
		if (index < top) {
			scrollTo(index);
		}
		else if (index >= top + visible) {
			scrollTo(index - visible + 1);
		}
	}

	private void scrollTo(int row) {
		top = Math.max(0, row);
		refresh();
	}

	private void notifySelection() {
		// A copy is iterated so a callback can add callbacks without breaking the loop.
		for (SelectionCallback callback : new ArrayList<>(selectionCallbacks)) {
			callback.selectionChanged();
		}
	}
}
