package norterex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;
import org.jetbrains.annotations.NotNull;

/**
 * Lays controls out in columns of rows on a composite of its own: {@link #newRow()} starts the next
 * row of the column, {@link #end()} the next column. Hidden controls take no space.
 */
public final class RowBuilder extends Layout {

	private static final int SPACING = 4;

	@NotNull
	private final Composite composite;
	private final List<List<List<Control>>> columns = new ArrayList<>();
	private final Set<Control> centered = new HashSet<>();
	private final Set<Control> filling = new HashSet<>();

	private RowBuilder(@NotNull Composite composite) {
		this.composite = composite;
		end();
	}

	@NotNull
	public static RowBuilder wrap(@NotNull Composite parent) {
		final RowBuilder builder = new RowBuilder(new Composite(parent, SWT.NONE));
		builder.composite.setLayout(builder);
		return builder;
	}

	/**
	 * Lays out the composite's own children.
	 */
	@NotNull
	public static RowBuilder create(@NotNull Composite composite) {
		final RowBuilder builder = new RowBuilder(composite);
		composite.setLayout(builder);
		return builder;
	}

	/**
	 * Adds the control, which takes the width that the row leaves (or gives up what it lacks).
	 */
	public void addFilling(@NotNull Control control) {
		add(control);
		filling.add(control);
	}

	public void addSpacer() {
		add(new org.eclipse.swt.widgets.Label(composite, SWT.NONE));
	}

	/**
	 * Adds the control (moved onto the builder's composite) beside the previous one of the row.
	 */
	public void add(@NotNull Control control) {
		if (control.getParent() != composite) {
			control.setParent(composite);
		}
		columns.getLast().getLast().add(control);
	}

	/**
	 * Adds the control centered in the width its column has from the other controls.
	 */
	public void addAligned(@NotNull Control control, @NotNull CellAlignment alignment) {
		add(control);
		if (alignment == CellAlignment.CENTER) {
			centered.add(control);
		}
	}

	public void newRow() {
		columns.getLast().add(new ArrayList<>());
	}

	public void end() {
		columns.add(new ArrayList<>(List.of(new ArrayList<>())));
	}

	@NotNull
	public Control build() {
		return composite;
	}

	@Override
	protected Point computeSize(Composite parent, int wHint, int hHint, boolean flushCache) {
		final Point size = new Point(0, 0);
		for (List<List<Control>> column : columns) {
			final Point columnSize = columnSize(column);
			size.x += columnSize.x > 0 ? columnSize.x + (size.x > 0 ? SPACING : 0) : 0;
			size.y = Math.max(size.y, columnSize.y);
		}
		return size;
	}

	@Override
	protected void layout(Composite parent, boolean flushCache) {
		final Rectangle area = parent.getClientArea();
		int x = area.x;
		for (List<List<Control>> column : columns) {
			final int width = columnSize(column).x;
			int y = area.y;
			for (List<Control> row : column) {
				final Point rowSize = rowSize(row);
				int rowX = x;
				final int extra = area.x + area.width - x - rowSize.x;
				for (Control control : visible(row)) {
					final Point size = control.computeSize(SWT.DEFAULT, SWT.DEFAULT);
					final int controlWidth = centered.contains(control) ? width : filling.contains(control) ? Math.max(0, size.x + extra) : size.x;
					control.setBounds(rowX, y, controlWidth, rowSize.y);
					rowX += controlWidth + SPACING;
				}
				y += rowSize.y > 0 ? rowSize.y + SPACING : 0;
			}
			x += width > 0 ? width + SPACING : 0;
		}
	}

	@NotNull
	private Point columnSize(@NotNull List<List<Control>> column) {
		final Point size = new Point(0, 0);
		for (List<Control> row : column) {
			final Point rowSize = rowSize(row);
			size.x = Math.max(size.x, rowSize.x);
			size.y += rowSize.y > 0 ? rowSize.y + (size.y > 0 ? SPACING : 0) : 0;
		}
		return size;
	}

	@NotNull
	private Point rowSize(@NotNull List<Control> row) {
		final Point size = new Point(0, 0);
		for (Control control : visible(row)) {
			final Point controlSize = control.computeSize(SWT.DEFAULT, SWT.DEFAULT);
			size.x += centered.contains(control) ? 0 : controlSize.x + (size.x > 0 ? SPACING : 0);
			size.y = Math.max(size.y, controlSize.y);
		}
		return size;
	}

	@NotNull
	private static List<Control> visible(@NotNull List<Control> row) {
		return row.stream().filter(Control::getVisible).toList();
	}
}
