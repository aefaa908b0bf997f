package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Aligns two texts around one compared block: the lines before it, the block, and the lines after
 * it.
 */
final class DiffAlignment {

	private final List<AlignmentEntry> entries;

	DiffAlignment(int leftCount, int rightCount, int leftFrom, int leftTo, int rightFrom, int rightTo) {
		entries = List.of(
				new AlignmentEntry(0, leftFrom, 0, rightFrom, false),
				new AlignmentEntry(leftFrom, leftTo, rightFrom, rightTo, true),
				new AlignmentEntry(leftTo, Math.max(leftTo, leftCount), rightTo, Math.max(rightTo, rightCount), false));
	}

	/**
	 * @return the entry the line of the side falls in; a line past the end falls in the last one
	 */
	@Nullable
	AlignmentEntry getEntry(@NotNull Side side, int line) {
		for (AlignmentEntry entry : entries) {
			if (line >= entry.getStart(side) && line < entry.getEnd(side)) {
				return entry;
			}
		}
		return line >= 0 ? entries.getLast() : null;
	}

	@NotNull
	List<AlignmentEntry> getEntries() {
		return entries;
	}
}
