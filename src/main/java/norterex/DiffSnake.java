package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A run of matching elements from one point of the edit graph to another, with its summed score.
 */
final class DiffSnake {

	final int cost;
	final DiffPoint from;
	final DiffPoint to;
	final boolean rightGoesFirst;

	DiffSnake(int cost, @NotNull DiffPoint from, @NotNull DiffPoint to, boolean rightGoesFirst) {
		this.cost = cost;
		this.from = from;
		this.to = to;
		this.rightGoesFirst = rightGoesFirst;
	}
}
