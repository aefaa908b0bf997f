package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The scores of a diff between two sequences: a step from (leftStart, rightStart) to (leftEnd,
 * rightEnd) advances one or both sides by one element.
 */
interface DiffCost {

	int leftLength();

	int rightLength();

	int similarity(int leftStart, int rightStart, int leftEnd, int rightEnd);

	@NotNull
	DiffSnake createSnake(int cost, @NotNull DiffPoint from, @NotNull DiffPoint to, boolean rightGoesFirst);
}
