package norterex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The editable side of a diff, saved to its file: applies a range of the other side into it.
 */
final class LineTarget {

	private static final ActionLog log = Resources.getLogger("sc.changesview.apply");

	private final DiffModel model;
	final Side side;
	private final Path file;

	LineTarget(@NotNull DiffModel model, @NotNull Side side, @NotNull Path file) {
		this.model = model;
		this.side = side;
		this.file = file;
	}

	/**
	 * Replaces the part of this side that corresponds to a range of the other side by that range.
	 * The range runs from (startLine, startColumn) to (endLine, endColumn), the end inclusive, in
	 * the lines of the pane named by the source (the unified pane or the other side's pane). An
	 * end column of -1 stops before the end line, an end line before the start line is an empty
	 * range (the corresponding lines of this side are removed). A range within a line that is an
	 * inner change replaces the matching text; any other range is applied as whole lines.
	 *
	 * @return false if the range does not fit or the file could not be written
	 */
	boolean replaceLines(int startLine, int startColumn, int endLine, int endColumn, @Nullable ApplyTarget source, @NotNull String debugTitle) {
		final Side from = side.opposite();
		final LineDocument sourceDocument = model.getDocument(from);
		final LineDocument document = model.getDocument(side);
		final boolean unified = source == ApplyTarget.unified;
		final int lastLine = endColumn == -1 ? endLine - 1 : endLine;
		if (startLine == lastLine && (startColumn > 0 || endColumn < Integer.MAX_VALUE - 1)) {
			final int line = unified ? model.getLineModel().getSideLine(startLine, from) : startLine;
			for (InnerSpan span : line < 0 ? List.<InnerSpan>of() : listOf(model.getSpans(from, line))) {
				if (span.getStartOffset() == startColumn && span.getEndOffset() == endColumn) {
					final String text = document.getLine(span.otherLine);
					final String replaced = text.substring(0, span.otherStart) + sourceDocument.getLine(line).substring(startColumn, endColumn + 1) + text.substring(span.otherEnd);
					log.debug(debugTitle + ": inner change of line " + line);
					return save(document.replace(span.otherLine, span.otherLine + 1, List.of(replaced)));
				}
			}
		}
		final int start = unified ? model.getLineModel().toSidePosition(startLine, from) : startLine;
		final int end = unified ? model.getLineModel().toSidePosition(lastLine + 1, from) : lastLine + 1;
		if (start < 0 || end < start || end > sourceDocument.getLineCount()) {
			return false;
		}
		int targetStart = model.mapPosition(from, start);
		int targetEnd = model.mapPosition(from, end);
		for (SideBlock block : model.getBlocks()) {
			// a whole block, also one that is empty on the source side, replaces the whole block
			if (block.getStart(from) == start && block.getEnd(from) == end) {
				targetStart = block.getStart(side);
				targetEnd = block.getEnd(side);
			}
		}
		log.debug(debugTitle + ": lines [" + start + "," + end + ") to [" + targetStart + "," + targetEnd + ")");
		return save(document.replace(targetStart, targetEnd, sourceDocument.lines.subList(start, end)));
	}

	@NotNull
	private static List<InnerSpan> listOf(@Nullable List<InnerSpan> spans) {
		return spans == null ? List.of() : spans;
	}

	private boolean save(@NotNull LineDocument document) {
		try {
			Files.writeString(file, document.getText(), StandardCharsets.UTF_8);
			return true;
		}
		catch (IOException e) {
			log.error("Could not write " + file, e);
			return false;
		}
	}
}
