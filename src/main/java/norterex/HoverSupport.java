/*
 * Turns mouse moves over a table into hover targets. On each move the sources are asked in
 * collection order for the row's target, and the first non-null answer wins. The consumer hears
 * only of changes, with null when the mouse leaves the table or is off a commit row. Each install
 * keeps its own last target.
 */
package norterex;

import java.util.Collection;
import java.util.Objects;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.jetbrains.annotations.NotNull;

/**
 * Follows the mouse over the graph and reports the hovered target when it changes.
 */
public final class HoverSupport {
	private HoverTarget current;

	private HoverSupport() {
	}

	public static void install(@NotNull GraphTable table, @NotNull Collection<HoverSource> sources, @NotNull Consumer<HoverTarget> consumer) {
		final HoverSupport support = new HoverSupport();
		table.addListener(SWT.MouseMove, e -> {
			final TableCell cell = table.getCellAt(e.x, e.y);
			HoverTarget target = null;
			if (cell != null && cell.row instanceof CommitRow row) {
				for (HoverSource source : sources) {
					target = source.findTarget(row, e.x);
					if (target != null) {
						break;
					}
				}
			}
			support.changeTo(target, consumer);
		});
		table.addListener(SWT.MouseExit, e -> support.changeTo(null, consumer));
	}

	private void changeTo(HoverTarget target, Consumer<HoverTarget> consumer) {
		if (!sameTarget(target, current)) {
			current = target;
			consumer.accept(target);
		}
	}

	private static boolean sameTarget(HoverTarget a, HoverTarget b) {
		// Targets match by kind and by equal object, so a fresh target for the same commit is not
		// a change.
		return a == b || a != null && b != null && a.isOnCommit() == b.isOnCommit() && Objects.equals(a.getTarget(), b.getTarget());
	}
}
