/*
 * Each column entry is a fixed pixel width or a negative marker, and each row entry is a fixed gap
 * height or a content marker. Cells record what goes where. On each size query or layout, column
 * widths are worked out from the cells' preferred widths, then row heights at those widths, then
 * every control gets its bounds. A nested layout is laid out at its cell's position, and its
 * controls are placed in the same parent's coordinates.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.jetbrains.annotations.NotNull;

/**
 * Lays out the controls of a settings page in a grid of columns (indent, natural, fill, spacer, gap)
 * and rows (content, small gap, section gap). Cells hold controls or nested layouts over the same
 * parent; the layout made by {@link #create} lays out the parent.
 */
public final class SettingsPanelLayout extends Layout {

	/**
	 * Control data key: the width the control asks for whatever it shows, in pixels.
	 */
	static final String WIDTH = "norterex.width";
	/**
	 * Control data key: the widest a wrapping control wants to be, in pixels.
	 */
	static final String WRAP_WIDTH = "norterex.wrapWidth";

	/**
	 * Space around the grid on every side, taken off the hint and the client area and then added
	 * back.
	 */
	private static final int MARGIN = 10;
	/**
	 * Negative markers never become widths: they start at zero and grow with their cells, while
	 * positive entries are fixed pixel sizes.
	 */
	private static final int FILL_COLUMN = -1;
	private static final int NATURAL_COLUMN = -2;
	private static final int CONTENT_ROW = -1;
	private static final int DEFAULT_WRAP_WIDTH = 520;

	private record Cell(Object item, int row, int column, int rowSpan, int columnSpan, CellAlignment vertical, CellAlignment horizontal) {
	}

	@NotNull
	private final Composite parent;
	private final List<Integer> columns = new ArrayList<>();
	private final List<Integer> rows = new ArrayList<>();
	private final List<Cell> cells = new ArrayList<>();

	public SettingsPanelLayout(@NotNull Composite parent) {
		this.parent = parent;
	}

	/**
	 * Only a layout made this way is set on the parent; one made with the constructor is meant to
	 * be placed as a cell of another layout.
	 */
	@NotNull
	public static SettingsPanelLayout create(@NotNull Composite parent) {
		final SettingsPanelLayout layout = new SettingsPanelLayout(parent);
		parent.setLayout(layout);
		return layout;
	}

	/**
	 * Sets up a label column and a column that takes the rest of the width.
	 */
	public void fillBoth() {
		addNaturalColumn();
		addFillColumn();
	}

	public void addIndentColumn() {
		columns.add(20);
	}

	public void addFillColumn() {
		columns.add(FILL_COLUMN);
	}

	public void addSpacerColumn() {
		columns.add(16);
	}

	public void addNaturalColumn() {
		columns.add(NATURAL_COLUMN);
	}

	public void addGapColumn() {
		columns.add(6);
	}

	public int getColumnCount() {
		return columns.size();
	}

	public int addRow() {
		rows.add(CONTENT_ROW);
		return currentRow();
	}

	/**
	 * Gives -1 while no row has been added.
	 */
	public int currentRow() {
		return rows.size() - 1;
	}

	public void addSmallGap() {
		rows.add(4);
	}

	public void addSectionGap() {
		rows.add(14);
	}

	/**
	 * Places the field's label, or its main control when it has no label.
	 */
	public void place(@NotNull LabeledField field, int row, int column) {
		place(field, row, column, 1, 1);
	}

	public void place(@NotNull LabeledField field, int row, int column, int rowSpan, int columnSpan) {
		final Label label = field.getLabel();
		place(label != null ? label : field.getInputs().getFirst(), row, column, rowSpan, columnSpan);
	}

	public void place(@NotNull Control control, int row, int column) {
		place(control, row, column, 1, 1);
	}

	public void place(@NotNull Control control, int row, int column, int rowSpan, int columnSpan) {
		cells.add(new Cell(control, row, column, rowSpan, columnSpan, CellAlignment.CENTER, CellAlignment.FILL));
	}

	public void place(@NotNull Control control, int row, int column, @NotNull CellAlignment vertical, @NotNull CellAlignment horizontal) {
		cells.add(new Cell(control, row, column, 1, 1, vertical, horizontal));
	}

	public void place(@NotNull SettingsPanelLayout layout, int row, int column, int rowSpan, int columnSpan) {
		cells.add(new Cell(layout, row, column, rowSpan, columnSpan, CellAlignment.FILL, CellAlignment.FILL));
	}

	public void heading(@NotNull String text, int row, int column, int rowSpan, int columnSpan, @NotNull Font font) {
		final Label label = new Label(parent, SWT.NONE);
		label.setText(text);
		label.setFont(font);
		place(label, row, column, rowSpan, columnSpan);
	}

	/**
	 * Adds a row with the field's label in the column and its control in the columns after it.
	 */
	public void addField(@NotNull ComboTextField field, int columnSpan, int column) {
		final int row = addRow();
		place(field.getLabel(), row, column);
		// A field spanning 3 from column 0 puts its label in column 0 and its control across
		// columns 1 and 2; a span of 1 or less still gives the control one column.
		place(field.getControl(), row, column + 1, 1, Math.max(1, columnSpan - 1));
	}

	public void addSeparator() {
		final Label separator = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
		// With no columns yet the separator still spans one column, which must exist by the time
		// layout runs.
		place(separator, addRow(), 0, 1, Math.max(1, columns.size()));
	}

	@Override
	protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
		// A width hint of 500 gives an inner width of 480, and the result grows by 20 in both
		// directions.
		final Point size = preferredSize(wHint == SWT.DEFAULT ? SWT.DEFAULT : Math.max(0, wHint - 2 * MARGIN));
		return new Point(size.x + 2 * MARGIN, size.y + 2 * MARGIN);
	}

	@Override
	protected void layout(Composite composite, boolean flushCache) {
		final Rectangle area = composite.getClientArea();
		layoutIn(area.x + MARGIN, area.y + MARGIN, Math.max(0, area.width - 2 * MARGIN));
	}

	@NotNull
	private Point preferredSize(int width) {
		final int[] columnWidths = columnWidths(width);
		final int[] rowHeights = rowHeights(columnWidths);
		return new Point(sum(columnWidths, 0, columnWidths.length), sum(rowHeights, 0, rowHeights.length));
	}

	private void layoutIn(int x, int y, int width) {
		final int[] columnWidths = columnWidths(width);
		final int[] rowHeights = rowHeights(columnWidths);
		for (Cell cell : cells) {
			// Cell positions are offsets summed from the widths and heights before them, so a
			// cell's column and row must have been added before layout runs.
			final int cellX = x + sum(columnWidths, 0, cell.column);
			final int cellY = y + sum(rowHeights, 0, cell.row);
			final int cellWidth = sum(columnWidths, cell.column, cell.column + cell.columnSpan);
			final int cellHeight = sum(rowHeights, cell.row, cell.row + cell.rowSpan);
			if (cell.item instanceof SettingsPanelLayout layout) {
				// A nested layout gets only the cell's width; its height comes from its own rows.
				layout.layoutIn(cellX, cellY, cellWidth);
				continue;
			}
			final Point size = preferred(cell.item, cellWidth);
			final int itemWidth = cell.horizontal == CellAlignment.FILL ? cellWidth : Math.min(cellWidth, size.x);
			// Whatever the alignment, the item is centred vertically; a filled item spans the
			// whole cell, so its offset is zero.
			final int itemHeight = cell.vertical == CellAlignment.FILL ? cellHeight : Math.min(cellHeight, size.y);
			((Control)cell.item).setBounds(cellX, cellY + (cellHeight - itemHeight) / 2, itemWidth, itemHeight);
		}
	}

	@NotNull
	private int[] columnWidths(int width) {
		final int[] widths = new int[columns.size()];
		for (int i = 0; i < widths.length; i++) {
			// Fixed columns keep their pixel width. Fill and natural columns start at zero.
			widths[i] = Math.max(0, columns.get(i));
		}
		for (Cell cell : cells) {
			// Only single-column cells widen fill and natural columns; a control in a fixed column
			// never changes that column's width.
			if (cell.columnSpan == 1 && columns.get(cell.column) < 0) {
				widths[cell.column] = Math.max(widths[cell.column], preferred(cell.item, SWT.DEFAULT).x);
			}
		}
		for (Cell cell : cells) {
			final int end = Math.min(widths.length, cell.column + cell.columnSpan);
			final int missing = preferred(cell.item, SWT.DEFAULT).x - sum(widths, cell.column, end);
			// A cell spanning several columns whose width falls short adds the shortfall to the
			// last fill column it covers, or to its last column if it covers none.
			if (cell.columnSpan > 1 && missing > 0) {
				int target = end - 1;
				for (int i = cell.column; i < end; i++) {
					if (columns.get(i) == FILL_COLUMN) {
						target = i;
					}
				}
				widths[target] += missing;
			}
		}
		final long fillColumns = columns.stream().filter(kind -> kind == FILL_COLUMN).count();
		if (width != SWT.DEFAULT && fillColumns > 0) {
			// Width left over is split evenly between fill columns using integer division: 400
			// available, 300 used and two fill columns add 50 to each. A negative remainder
			// shrinks them, but never below zero.
			final int extra = (int)((width - sum(widths, 0, widths.length)) / fillColumns);
			for (int i = 0; i < widths.length; i++) {
				if (columns.get(i) == FILL_COLUMN) {
					widths[i] = Math.max(0, widths[i] + extra);
				}
			}
		}
		return widths;
	}

	@NotNull
	private int[] rowHeights(@NotNull int[] columnWidths) {
		final int[] heights = new int[rows.size()];
		for (int i = 0; i < heights.length; i++) {
			heights[i] = Math.max(0, rows.get(i));
		}
		for (Cell cell : cells) {
			// Gap rows keep their fixed height. A content row takes the tallest single-row cell,
			// measured at the width of the columns it spans; cells spanning several rows do not
			// count.
			if (cell.rowSpan == 1 && rows.get(cell.row) == CONTENT_ROW) {
				final int width = sum(columnWidths, cell.column, Math.min(columnWidths.length, cell.column + cell.columnSpan));
				heights[cell.row] = Math.max(heights[cell.row], preferred(cell.item, width).y);
			}
		}
		return heights;
	}

	@NotNull
	private static Point preferred(@NotNull Object item, int width) {
		if (item instanceof SettingsPanelLayout layout) {
			return layout.preferredSize(width);
		}
		final Control control = (Control)item;
		if ((control.getStyle() & SWT.WRAP) != 0) {
			final int wrapWidth = control.getData(WRAP_WIDTH) instanceof Integer value ? value : DEFAULT_WRAP_WIDTH;
			// When no width is set, a wrapping control uses its WRAP_WIDTH but no more than the
			// default, so 300 stays 300 and 800 becomes 520. Its height is measured at that width.
			final int actual = width == SWT.DEFAULT ? Math.min(wrapWidth, DEFAULT_WRAP_WIDTH) : width;
			return new Point(actual, control.computeSize(actual, SWT.DEFAULT).y);
		}
		final Point size = control.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		if (control.getData(WIDTH) instanceof Integer askedWidth) {
			// WIDTH replaces the measured width but keeps the measured height.
			size.x = askedWidth;
		}
		return size;
	}

	private static int sum(@NotNull int[] values, int from, int to) {
		int sum = 0;
		// The end is capped at the array length, so a span running past the last column or row
		// simply stops there.
		for (int i = from; i < Math.min(to, values.length); i++) {
			sum += values[i];
		}
		return sum;
	}
}
