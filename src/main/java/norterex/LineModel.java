package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The rows of the unified view: unchanged lines once, and each block as its left lines followed
 * by its right lines.
 */
final class LineModel {

	private final DiffModel model;
	private final List<LineSide> kinds = new ArrayList<>();
	private final List<Integer> sideLines = new ArrayList<>();
	private final List<DiffBlock> rowBlocks = new ArrayList<>();

	LineModel(@NotNull DiffModel model) {
		this.model = model;
		int left = 0;
		int right = 0;
		for (SideBlock block : model.getBlocks()) {
			// Both indices advance together, so unchanged stretches are taken to be equally long
			// on both sides.
			for (; left < block.getStart(Side.LEFT); left++, right++) {
				addRow(LineSide.both, left, null);
			}
			final int start = kinds.size();
			// Holds row indices for the block's first row, its first right row, and the row after
			// its end; in the example above these are 2, 3 and 5.
			final DiffBlock diffBlock = new DiffBlock(start, start + block.getLineCount(Side.LEFT), start + block.getLineCount(Side.LEFT) + block.getLineCount(Side.RIGHT));
			for (; left < block.getEnd(Side.LEFT); left++) {
				addRow(LineSide.left, left, diffBlock);
			}
			for (; right < block.getEnd(Side.RIGHT); right++) {
				addRow(LineSide.right, right, diffBlock);
			}
		}
		// The tail is bounded by the left document only, so right is not advanced past the last
		// block.
		for (; left < model.getDocument(Side.LEFT).getLineCount(); left++) {
			addRow(LineSide.both, left, null);
		}
	}

	private void addRow(@NotNull LineSide kind, int sideLine, @Nullable DiffBlock block) {
		kinds.add(kind);
		sideLines.add(sideLine);
		rowBlocks.add(block);
	}

	int getLineCount() {
		return kinds.size();
	}

	@Nullable
	DiffBlock getBlockAt(int line) {
		return line >= 0 && line < rowBlocks.size() ? rowBlocks.get(line) : null;
	}

	@Nullable
	LineSide getLineSide(int line) {
		return line >= 0 && line < kinds.size() ? kinds.get(line) : null;
	}

	@Nullable
	List<InnerSpan> getInnerSpans(int line) {
		final LineSide kind = getLineSide(line);
		return kind == null || kind == LineSide.both ? null : model.getSpans(kind == LineSide.left ? Side.LEFT : Side.RIGHT, sideLines.get(line));
	}

	/**
	 * @return the line of the given side that the row shows, or -1
	 */
	int getSideLine(int line, @NotNull Side side) {
		final LineSide kind = getLineSide(line);
		// Rows of kind both store their left line number, and that number is returned for either
		// side.
		return kind == LineSide.both || kind == (side.isLeft() ? LineSide.left : LineSide.right) ? sideLines.get(line) : -1;
	}

	/**
	 * @return how many lines of the given side the rows before the given row show
	 */
	int toSidePosition(int line, @NotNull Side side) {
		int position = 0;
		// This is a linear scan over the earlier rows. The min bound lets a row past the end count
		// every row.
		for (int row = 0; row < Math.min(line, kinds.size()); row++) {
			if (getSideLine(row, side) >= 0) {
				position++;
			}
		}
		return position;
	}

	@NotNull
	String getText(int line) {
		// Rows of kind both read their text from the left document.
		final Side side = kinds.get(line) == LineSide.right ? Side.RIGHT : Side.LEFT;
		return model.getDocument(side).getLine(sideLines.get(line));
	}
}
