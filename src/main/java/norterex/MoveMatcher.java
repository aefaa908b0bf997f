package norterex;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Compares token blocks with a token diff ({@link TokenDiffCost}): the share of their weight that
 * matches is their similarity, which the {@link MatchCurve} judges. The work of the diffs is
 * charged to a {@link WeightBudget}; a pair beyond it is not compared.
 */
final class MoveMatcher {

	private final MatchCurve curve;

	MoveMatcher(@NotNull MatchCurve curve) {
		this.curve = curve;
	}

	/**
	 * Diffs the two sides of one block pair.
	 *
	 * @return the budget the diff was charged to; it is exceeded when the pair was too large to diff
	 */
	@NotNull
	WeightBudget match(@NotNull TokenSequence left, @NotNull TokenSequence right, @NotNull ProgressMonitor monitor) throws CancelledException {
		final WeightBudget budget = new WeightBudget();
		if (budget.tryAdd((long)left.size() * right.size())) {
			matchedWeight(new TokenDiffCost(left, right), monitor);
		}
		return budget;
	}

	/**
	 * Pairs blocks removed on the left with blocks added on the right that the curve finds similar
	 * enough, the heaviest pairs first; each block is used once.
	 */
	@NotNull
	List<DiffCandidate> findMoves(@NotNull List<TokenSequence> removed, @NotNull List<TokenSequence> added, @NotNull ProgressMonitor monitor) throws CancelledException {
		final List<DiffCandidate> candidates = new ArrayList<>();
		for (TokenSequence left : removed) {
			for (TokenSequence right : added) {
				candidates.add(new DiffCandidate(new BlockPair(left, right), left, right, candidates.size()));
			}
		}
		candidates.sort(Comparator.comparingLong(DiffCandidate::totalWeight).reversed().thenComparingInt(candidate -> candidate.index));
		final WeightBudget budget = new WeightBudget();
		final Set<TokenSequence> used = new HashSet<>();
		final List<DiffCandidate> moves = new ArrayList<>();
		for (DiffCandidate candidate : candidates) {
			if (used.contains(candidate.leftSequence) || used.contains(candidate.rightSequence)
					|| !budget.tryAdd((long)candidate.leftSequence.size() * candidate.rightSequence.size())) {
				continue;
			}
			final long matched = matchedWeight(new TokenDiffCost(candidate.leftSequence, candidate.rightSequence), monitor);
			final double similarity = candidate.totalWeight() == 0 ? 0 : 2.0 * matched / candidate.totalWeight();
			if (curve.matches(Math.min(candidate.leftSequence.size(), candidate.rightSequence.size()), similarity)) {
				used.add(candidate.leftSequence);
				used.add(candidate.rightSequence);
				moves.add(candidate);
			}
		}
		return moves;
	}

	/**
	 * A best-score alignment of the two sequences, then the summed score of its matching runs.
	 */
	private static long matchedWeight(@NotNull DiffCost cost, @NotNull ProgressMonitor monitor) throws CancelledException {
		final int n = cost.leftLength();
		final int m = cost.rightLength();
		final byte[][] steps = new byte[n + 1][m + 1];
		int[] previous = new int[m + 1];
		int[] current = new int[m + 1];
		for (int j = 1; j <= m; j++) {
			previous[j] = previous[j - 1] + cost.similarity(0, j - 1, 0, j);
			steps[0][j] = 2;
		}
		for (int i = 1; i <= n; i++) {
			monitor.checkCancelled(m);
			current[0] = previous[0] + cost.similarity(i - 1, 0, i, 0);
			steps[i][0] = 1;
			for (int j = 1; j <= m; j++) {
				final int diagonal = previous[j - 1] + cost.similarity(i - 1, j - 1, i, j);
				final int up = previous[j] + cost.similarity(i - 1, j, i, j);
				final int left = current[j - 1] + cost.similarity(i, j - 1, i, j);
				if (diagonal >= up && diagonal >= left) {
					current[j] = diagonal;
					steps[i][j] = 0;
				}
				else if (up >= left) {
					current[j] = up;
					steps[i][j] = 1;
				}
				else {
					current[j] = left;
					steps[i][j] = 2;
				}
			}
			final int[] swap = previous;
			previous = current;
			current = swap;
		}

		final List<DiffSnake> snakes = new ArrayList<>();
		int i = n;
		int j = m;
		int runCost = 0;
		DiffPoint runEnd = null;
		while (i > 0 || j > 0) {
			final int score = steps[i][j] == 0 ? cost.similarity(i - 1, j - 1, i, j) : 0;
			if (steps[i][j] == 0 && score > 0) {
				if (runEnd == null) {
					runEnd = new DiffPoint(i, j);
				}
				runCost += score;
			}
			else if (runEnd != null) {
				snakes.add(cost.createSnake(runCost, new DiffPoint(i, j), runEnd, false));
				runEnd = null;
				runCost = 0;
			}
			if (steps[i][j] == 0) {
				i--;
				j--;
			}
			else if (steps[i][j] == 1) {
				i--;
			}
			else {
				j--;
			}
		}
		if (runEnd != null) {
			snakes.add(cost.createSnake(runCost, new DiffPoint(0, 0), runEnd, false));
		}
		long matched = 0;
		for (DiffSnake snake : snakes) {
			matched += snake.cost;
		}
		return matched;
	}
}
