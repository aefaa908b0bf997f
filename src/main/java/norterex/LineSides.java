package norterex;

import java.util.List;

import org.eclipse.swt.custom.StyledText;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The lines of one side of a diff, with its blocks and inner changes.
 */
final class LineSides {

	private final DiffModel model;
	private final Side side;

	LineSides(@NotNull DiffModel model, @NotNull Side side) {
		this.model = model;
		this.side = side;
	}

	/**
	 * @return the block containing the line (at), ending right before it (before) or starting right
	 * after it (after)
	 */
	@Nullable
	SideBlock getBlock(int line, @NotNull BlockPosition position) {
		for (SideBlock block : model.getBlocks()) {
			final boolean found = switch (position) {
				case at -> block.contains(side, line);
				case before -> block.getEnd(side) == line;
				case after -> block.getStart(side) == line + 1;
			};
			if (found) {
				return block;
			}
		}
		return null;
	}

	@Nullable
	List<InnerSpan> getInnerSpans(int line) {
		return model.getSpans(side, line);
	}

	int getLine(@NotNull LineKind kind) {
		final StyledText pane = model.getPane(side);
		return pane == null || pane.isDisposed() ? 0 : pane.getLineAtOffset(pane.getCaretOffset());
	}

	int getLineCount() {
		return model.getDocument(side).getLineCount();
	}
}
