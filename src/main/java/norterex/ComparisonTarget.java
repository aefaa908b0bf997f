/*
 * Holds an immutable description of one moved-block comparison: the side shown, its title, its
 * text source, the two line ranges and optional per-line highlights. The anchor side is derived
 * from the comparison side, and equality compares every field.
 */
package norterex;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a moved-block comparison shows: the lines [from, to) of the comparison side next to the
 * lines [anchorFrom, anchorTo) of the anchor side, with a title and optional highlights per
 * compared line.
 */
final class ComparisonTarget {

	private final Side comparisonSide;
	private final String title;
	private final ComparisonSource source;
	private final int from;
	private final int to;
	private final int anchorFrom;
	private final int anchorTo;
	@Nullable
	private final List[] lineHighlights;

	/**
	 * Stores the arguments as given, without checking that the ranges are ordered, and without
	 * copying the highlight array.
	 */
	ComparisonTarget(@NotNull Side comparisonSide, @NotNull String title, @NotNull ComparisonSource source, int from, int to, int anchorFrom, int anchorTo, @Nullable List[] lineHighlights) {
		this.comparisonSide = comparisonSide;
		this.title = title;
		this.source = source;
		this.from = from;
		this.to = to;
		this.anchorFrom = anchorFrom;
		this.anchorTo = anchorTo;
		this.lineHighlights = lineHighlights;
	}

	@NotNull
	Side getComparisonSide() {
		return comparisonSide;
	}

	@NotNull
	Side getAnchorSide() {
		// The anchor is always the other side, so a target with the left side compared anchors on
		// the right.
		return comparisonSide.opposite();
	}

	@NotNull
	String getTitle() {
		return title;
	}

	@NotNull
	ComparisonSource getSource() {
		return source;
	}

	int getFrom() {
		return from;
	}

	int getTo() {
		return to;
	}

	int getAnchorFrom() {
		return anchorFrom;
	}

	int getAnchorTo() {
		return anchorTo;
	}

	@Nullable
	List[] getLineHighlights() {
		return lineHighlights;
	}

	@Override
	public boolean equals(Object other) {
		// The source is compared by identity, so two targets match only if they share the same
		// ComparisonSource instance. The highlight arrays are compared element by element with
		// Arrays.equals.
		return other instanceof ComparisonTarget target && comparisonSide == target.comparisonSide && title.equals(target.title) && source == target.source
				&& from == target.from && to == target.to && anchorFrom == target.anchorFrom && anchorTo == target.anchorTo
				&& Arrays.equals(lineHighlights, target.lineHighlights);
	}

	@Override
	public int hashCode() {
		// Hashes only fields that equals also compares, so equal targets still get equal hashes.
		return Objects.hash(comparisonSide, title, from, to, anchorFrom, anchorTo);
	}
}
