/*
 * Describes one side of a diff pane: that side's LineDocument, a function yielding character
 * highlights per line, the change ranges, and extra highlights keyed by line. create starts with
 * no ranges and no highlights. withChange and withHighlights return new instances that share every
 * other field. getCharacters calls the function anew on each request instead of caching it.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.IntFunction;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a pane shows of one side: its lines, the highlight of each character, the changed ranges
 * and extra highlights per line.
 */
final class LineLayout {

	final LineDocument lines;
	final Side side;
	private final IntFunction<HighlightType[]> characters;
	private final List<ChangeRange> changes;
	private final Map<Integer, List<Highlight>> highlights;

	private LineLayout(@NotNull LineDocument lines, @NotNull Side side, @NotNull IntFunction<HighlightType[]> characters, @NotNull List<ChangeRange> changes, @NotNull Map<Integer, List<Highlight>> highlights) {
		this.lines = lines;
		this.side = side;
		this.characters = characters;
		this.changes = changes;
		this.highlights = highlights;
	}

	@NotNull
	static LineLayout create(@NotNull LineDocument lines, @NotNull Side side, @NotNull IntFunction<HighlightType[]> characters) {
		return new LineLayout(lines, side, characters, List.of(), Map.of());
	}

	@NotNull
	static LineLayout withChange(@NotNull LineLayout layout, @NotNull ChangeRange change) {
		// The list is copied, so the layout passed in keeps its own ranges unchanged.
		final List<ChangeRange> changes = new ArrayList<>(layout.changes);
		changes.add(change);
		return new LineLayout(layout.lines, layout.side, layout.characters, changes, layout.highlights);
	}

	@SuppressWarnings("unchecked")
	@NotNull
	static LineLayout withHighlights(@NotNull LineLayout layout, @NotNull Map highlights) {
		return new LineLayout(layout.lines, layout.side, layout.characters, layout.changes, highlights);
	}

	int getLineCount() {
		return lines.getLineCount();
	}

	/**
	 * @return the last change that covers the line, or null
	 */
	@Nullable
	ChangeRange getChange(int line) {
		// No break follows a match, so when ranges overlap the one added last wins.
		ChangeRange found = null;
		for (ChangeRange change : changes) {
			if (change.contains(side, line)) {
				found = change;
			}
		}
		return found;
	}

	@NotNull
	HighlightType[] getCharacters(int line) {
		return characters.apply(line);
	}

	@NotNull
	List<Highlight> getHighlights(int line) {
		// A line without an entry gets an empty list, never null.
		return highlights.getOrDefault(line, List.of());
	}
}
