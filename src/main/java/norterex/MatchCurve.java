package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The similarity two token blocks need to count as the same block: small blocks need more (the
 * factor of the first size step they fit in), and no block less than the threshold.
 */
final class MatchCurve {

	private final double threshold;
	private final int minTokens;
	private final int[] sizes;
	private final double[] factors;

	private MatchCurve(double threshold, int minTokens, int[] sizes, double[] factors) {
		this.threshold = threshold;
		this.minTokens = minTokens;
		this.sizes = sizes;
		this.factors = factors;
	}

	@NotNull
	static MatchCurve create(int thresholdPercent, int minTokens, int[] sizes, double[] factors) {
		Checks.assertTrue(sizes.length == factors.length);
		return new MatchCurve(thresholdPercent / 100.0, minTokens, sizes, factors);
	}

	boolean matches(int tokenCount, double similarity) {
		if (tokenCount < minTokens) {
			return false;
		}
		double required = threshold;
		for (int i = 0; i < sizes.length; i++) {
			if (tokenCount <= sizes[i]) {
				required = Math.max(required, factors[i]);
				break;
			}
		}
		return similarity >= required;
	}
}
