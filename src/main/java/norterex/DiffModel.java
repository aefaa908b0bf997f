/*
 * compute builds a file's diff once. The line diff gives the blocks, paired lines of each block
 * get token-level spans, and a move detector matches removed text with added text. getLineLayout
 * colours each side from blocks, moves and spans. Panes attached later get caret moves from
 * selectLine, and makeEditable names the one side the apply actions may change.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.github.difflib.DiffUtils;
import com.github.difflib.patch.AbstractDelta;
import org.eclipse.swt.custom.StyledText;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The two-way diff of one file: the line blocks, the inner token changes of modified lines, the
 * blocks moved within the file, and the unified and per-side views of them. The panes that show
 * it are attached so that the apply actions can move their carets.
 */
final class DiffModel {

	/**
	 * Inner tokens are word runs, whitespace runs or single other characters, so a changed space
	 * shows as its own span; move tokens drop whitespace, so re-indented text can still match.
	 */
	private static final Pattern INNER_TOKEN = Pattern.compile("\\w+|\\s+|\\S");
	private static final Pattern MOVE_TOKEN = Pattern.compile("\\w+|\\S");
	/**
	 * A moved block split out of a modified block holds at least 4 tokens of 16 characters.
	 */
	private static final ModifiedBlockSettings MOVE_SETTINGS = new ModifiedBlockSettings(new IntPair(4, 16));

	/**
	 * documents, lineSides and panes are indexed by Side ordinal and filled left then right; this
	 * holds while LEFT's ordinal is 0 and RIGHT's is 1.
	 */
	private final LineDocument[] documents;
	private final List<SideBlock> blocks;
	private final List<SideBlock> moves;
	/**
	 * There is one map per side, from line number to the inner spans on that line. Lines without
	 * spans have no entry, so getSpans answers null for them.
	 */
	private final List<Map<Integer, List<InnerSpan>>> spans;
	private final LineModel lineModel;
	private final LineSides[] lineSides;
	private final StyledText[] panes = new StyledText[3];
	@Nullable
	private LineTarget lineTarget;

	private DiffModel(@NotNull LineDocument left, @NotNull LineDocument right, @NotNull List<SideBlock> blocks, @NotNull List<SideBlock> moves, @NotNull List<Map<Integer, List<InnerSpan>>> spans) {
		this.documents = new LineDocument[] {left, right};
		this.blocks = blocks;
		this.moves = moves;
		this.spans = spans;
		this.lineModel = new LineModel(this);
		this.lineSides = new LineSides[] {new LineSides(this, Side.LEFT), new LineSides(this, Side.RIGHT)};
	}

	@NotNull
	static DiffModel compute(@NotNull LineDocument left, @NotNull LineDocument right, @NotNull ProgressMonitor monitor) throws CancelledException {
		final List<SideBlock> blocks = new ArrayList<>();
		for (AbstractDelta<String> delta : DiffUtils.diff(left.lines, right.lines).getDeltas()) {
			// Chunk ends are exclusive. A pure insertion at left position 5 has a last() of 4, so
			// its left range is the empty [5, 5).
			blocks.add(new SideBlock(delta.getSource().getPosition(), delta.getSource().last() + 1, delta.getTarget().getPosition(), delta.getTarget().last() + 1));
		}
		// The combined line count goes to the monitor, which may end the work here with
		// CancelledException.
		monitor.checkCancelled(left.getLineCount() + right.getLineCount());
		final List<Map<Integer, List<InnerSpan>>> spans = List.of(new HashMap<>(), new HashMap<>());
		for (SideBlock block : blocks) {
			// Lines are paired by index only up to the shorter side; the extra lines of a block
			// get no inner spans.
			final int pairs = Math.min(block.getLineCount(Side.LEFT), block.getLineCount(Side.RIGHT));
			for (int i = 0; i < pairs; i++) {
				addInnerSpans(left, block.getStart(Side.LEFT) + i, right, block.getStart(Side.RIGHT) + i, spans);
			}
		}
		return new DiffModel(left, right, blocks, findMoves(left, right, blocks, monitor), spans);
	}

	/**
	 * Diffs the tokens of two lines; each differing run gets a span on the side(s) where it has
	 * text.
	 */
	private static void addInnerSpans(@NotNull LineDocument left, int leftLine, @NotNull LineDocument right, int rightLine, @NotNull List<Map<Integer, List<InnerSpan>>> spans) {
		final List<int[]> leftTokens = new ArrayList<>();
		final List<int[]> rightTokens = new ArrayList<>();
		final List<String> leftTexts = tokenize(left.getLine(leftLine), INNER_TOKEN, leftTokens);
		final List<String> rightTexts = tokenize(right.getLine(rightLine), INNER_TOKEN, rightTokens);
		final List<AbstractDelta<String>> deltas = DiffUtils.diff(leftTexts, rightTexts).getDeltas();
		int changed = 0;
		for (AbstractDelta<String> delta : deltas) {
			changed += delta.getSource().size();
		}
		// If every left token lies in a delta, the lines share no token and no spans are kept. An
		// empty left line also returns here, since 0 equals 0.
		if (changed == leftTexts.size()) {
			return;
		}
		for (AbstractDelta<String> delta : deltas) {
			// For example, "a = 1" against "a = 2" gives one delta at token 4, which is columns
			// [4, 5) on each side, stored on both lines.
			final int[] leftRange = columns(leftTokens, delta.getSource().getPosition(), delta.getSource().size());
			final int[] rightRange = columns(rightTokens, delta.getTarget().getPosition(), delta.getTarget().size());
			// A pure insertion has an empty left range, so it marks only the right line; each span
			// also records the other line's range.
			if (leftRange[0] < leftRange[1]) {
				spans.get(0).computeIfAbsent(leftLine, line -> new ArrayList<>()).add(new InnerSpan(leftLine, leftRange[0], leftRange[1], rightLine, rightRange[0], rightRange[1]));
			}
			if (rightRange[0] < rightRange[1]) {
				spans.get(1).computeIfAbsent(rightLine, line -> new ArrayList<>()).add(new InnerSpan(rightLine, rightRange[0], rightRange[1], leftLine, leftRange[0], leftRange[1]));
			}
		}
	}

	@NotNull
	private static List<String> tokenize(@NotNull String text, @NotNull Pattern pattern, @NotNull List<int[]> positions) {
		final List<String> tokens = new ArrayList<>();
		final Matcher matcher = pattern.matcher(text);
		while (matcher.find()) {
			tokens.add(matcher.group());
			positions.add(new int[] {matcher.start(), matcher.end()});
		}
		// The end sentinel lets columns resolve a token index equal to the token count, as a
		// zero-length delta at the end of a line produces.
		positions.add(new int[] {text.length(), text.length()});
		return tokens;
	}

	private static int[] columns(@NotNull List<int[]> positions, int first, int count) {
		final int start = positions.get(first)[0];
		// Zero tokens give an empty range at the start column; otherwise the range ends where the
		// last token ends.
		return new int[] {start, count == 0 ? start : positions.get(first + count - 1)[1]};
	}

	/**
	 * Blocks removed on the left (also those the move detector splits out of modified blocks) that
	 * match blocks added on the right.
	 */
	@NotNull
	private static List<SideBlock> findMoves(@NotNull LineDocument left, @NotNull LineDocument right, @NotNull List<SideBlock> blocks, @NotNull ProgressMonitor monitor) throws CancelledException {
		// Both sides share one dictionary, so equal tokens get equal ids; a new token's id is the
		// dictionary's size before it is added: 0, 1, 2 and so on.
		final Map<String, Integer> ids = new HashMap<>();
		final MoveTokens leftTokens = new MoveTokens(left, ids);
		final MoveTokens rightTokens = new MoveTokens(right, ids);
		final List<BlockPair> pairs = new ArrayList<>();
		final List<TokenSequence> removed = new ArrayList<>();
		final List<TokenSequence> added = new ArrayList<>();
		for (SideBlock block : blocks) {
			final TokenSequence leftSequence = leftTokens.sequence(block.getStart(Side.LEFT), block.getEnd(Side.LEFT));
			final TokenSequence rightSequence = rightTokens.sequence(block.getStart(Side.RIGHT), block.getEnd(Side.RIGHT));
			// Removed blocks become left candidates and added blocks right ones; every other block
			// becomes a pair the detector may split further.
			switch (block.getChangeType()) {
				case removed -> removed.add(leftSequence);
				case added -> added.add(rightSequence);
				default -> pairs.add(new BlockPair(leftSequence, rightSequence));
			}
		}
		final DiffBlocks candidates = new MoveDetector(MatchMode.PRIMARY_PRIMARY, MOVE_SETTINGS)
				.filterMovedBlocks(new DiffBlocks(pairs, new DiffBlocks.BlockSide(removed), new DiffBlocks.BlockSide(added)), monitor);
		final List<SideBlock> moves = new ArrayList<>();
		for (DiffCandidate move : MoveDetector.createMatcher().findMoves(candidates.getLeftSide().blocks, candidates.getRightSide().blocks, monitor)) {
			moves.add(new SideBlock(move.leftSequence.startLine, move.leftSequence.endLine, move.rightSequence.startLine, move.rightSequence.endLine));
		}
		return moves;
	}

	/**
	 * The tokens of one side for the move detection (whitespace left out), weighted by length.
	 */
	private static final class MoveTokens {

		private final int[] ids;
		private final int[] weights;
		private final int[] lineStarts;

		MoveTokens(@NotNull LineDocument document, @NotNull Map<String, Integer> dictionary) {
			final List<String> tokens = new ArrayList<>();
			// There is one entry more than there are lines, so a range ending at the last line
			// still has an end offset.
			lineStarts = new int[document.getLineCount() + 1];
			for (int line = 0; line < document.getLineCount(); line++) {
				lineStarts[line] = tokens.size();
				tokens.addAll(tokenize(document.getLine(line), MOVE_TOKEN, new ArrayList<>()));
			}
			lineStarts[document.getLineCount()] = tokens.size();
			ids = new int[tokens.size()];
			weights = new int[tokens.size()];
			for (int i = 0; i < ids.length; i++) {
				ids[i] = dictionary.computeIfAbsent(tokens.get(i), token -> dictionary.size());
				weights[i] = tokens.get(i).length();
			}
		}

		@NotNull
		TokenSequence sequence(int startLine, int endLine) {
			return new TokenSequence(TokenOrigin.PRIMARY, ids, weights, lineStarts[startLine], lineStarts[endLine] - lineStarts[startLine], startLine, endLine);
		}
	}

	@NotNull
	LineDocument getDocument(@NotNull Side side) {
		return documents[side.ordinal()];
	}

	@NotNull
	List<SideBlock> getBlocks() {
		return blocks;
	}

	/**
	 * @return the moved blocks: each is the removed range on the left and the added range on the
	 * right
	 */
	@NotNull
	List<SideBlock> getMoves() {
		return moves;
	}

	@Nullable
	List<InnerSpan> getSpans(@NotNull Side side, int line) {
		return spans.get(side.ordinal()).get(line);
	}

	@NotNull
	LineModel getLineModel() {
		return lineModel;
	}

	@NotNull
	LineSides getLineSides(@NotNull Side side) {
		return lineSides[side.ordinal()];
	}

	@Nullable
	LineTarget getLineTarget(@NotNull Side side) {
		// Only one side is editable at a time; asking for the other side gives null, and a later
		// makeEditable replaces the target.
		return lineTarget != null && lineTarget.side == side ? lineTarget : null;
	}

	/**
	 * Lets the apply actions edit the given side, which is saved to the file.
	 */
	void makeEditable(@NotNull Side side, @NotNull Path file) {
		lineTarget = new LineTarget(this, side, file);
	}

	/**
	 * Attaches the panes that show this model: left, right and unified.
	 */
	void attach(@NotNull StyledText left, @NotNull StyledText right, @NotNull StyledText unified) {
		panes[0] = left;
		panes[1] = right;
		panes[2] = unified;
	}

	@Nullable
	StyledText getPane(@Nullable Side side) {
		return panes[side == null ? 2 : side.ordinal()];
	}

	void selectLine(@NotNull Side side, @NotNull LineKind kind, int line, boolean extend) {
		selectLine(getPane(side), line, extend);
	}

	void selectUnifiedLine(@NotNull LineKind kind, int line, boolean extend) {
		selectLine(getPane(null), line, extend);
	}

	private static void selectLine(@Nullable StyledText pane, int line, boolean extend) {
		// Does nothing before attach, after the pane is disposed, or on an empty pane.
		if (pane == null || pane.isDisposed() || pane.getLineCount() == 0) {
			return;
		}
		final int index = Math.clamp(line, 0, pane.getLineCount() - 1);
		final int offset = pane.getOffsetAtLine(index);
		// With extend, the whole line text is selected without its delimiter; otherwise the caret
		// goes to the line start.
		pane.setSelection(offset, extend ? offset + pane.getLine(index).length() : offset);
	}

	/**
	 * The layout of one side: its lines coloured by block, moved blocks as moved, inner changes
	 * highlighted.
	 */
	@NotNull
	LineLayout getLineLayout(@NotNull Side side) {
		final LineDocument document = getDocument(side);
		LineLayout layout = LineLayout.create(document, side, line -> {
			final HighlightType[] types = new HighlightType[document.getLine(line).length()];
			Arrays.fill(types, HighlightType.NONE);
			final List<InnerSpan> lineSpans = getSpans(side, line);
			if (lineSpans != null) {
				for (InnerSpan span : lineSpans) {
					// The fill runs through getEndOffset inclusive, as Arrays.fill stops before
					// its upper bound.
					Arrays.fill(types, span.getStartOffset(), span.getEndOffset() + 1, HighlightType.CHANGED);
				}
			}
			return types;
		});
		// Blocks are applied first and moves after, each withChange building on the previous
		// layout.
		for (SideBlock block : blocks) {
			layout = LineLayout.withChange(layout, toRange(block, block.getChangeType()));
		}
		for (SideBlock move : moves) {
			layout = LineLayout.withChange(layout, toRange(move, ChangeType.moved));
		}
		return layout;
	}

	@NotNull
	private static ChangeRange toRange(@NotNull SideBlock block, @NotNull ChangeType type) {
		return new ChangeRange(block.getStart(Side.LEFT), block.getEnd(Side.LEFT), block.getStart(Side.RIGHT), block.getEnd(Side.RIGHT), type, null);
	}

	/**
	 * Maps a line position (a boundary between lines) of one side to the other side: in an
	 * unchanged stretch by its distance, in a block from the nearer of its two edges.
	 */
	int mapPosition(@NotNull Side from, int position) {
		final Side to = from.opposite();
		int previousFrom = 0;
		int previousTo = 0;
		for (SideBlock block : blocks) {
			// Blocks are walked in the order the line diff returned them; a position before the
			// current block lies in the unchanged stretch after the previous one.
			if (position < block.getStart(from)) {
				break;
			}
			if (position <= block.getEnd(from)) {
				// Ties go to the start edge, and the result is clamped into the other side's
				// block. Take left block [10, 14) and right block [10, 12). Position 12 is 2 from
				// each edge and gives min(12, 12) = 12. Position 13 is nearer the end and gives
				// max(12 - 1, 10) = 11.
				return position - block.getStart(from) <= block.getEnd(from) - position
						? Math.min(block.getStart(to) + position - block.getStart(from), block.getEnd(to))
						: Math.max(block.getEnd(to) - (block.getEnd(from) - position), block.getStart(to));
			}
			previousFrom = block.getEnd(from);
			previousTo = block.getEnd(to);
		}
		// Past the blocks, the last block's shift carries over: after that block, left position 20
		// maps to 20 - 14 + 12 = 18. Before any block, the position is unchanged.
		return position - previousFrom + previousTo;
	}
}
