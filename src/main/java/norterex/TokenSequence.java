package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The tokens of a block of lines: a window [offset, offset + size) into the token ids and weights
 * of one side. Equal tokens share one id, so they compare with ==.
 */
final class TokenSequence {

	@NotNull
	final TokenOrigin origin;
	private final int[] ids;
	private final int[] weights;
	private final int offset;
	private final int size;
	private final int totalWeight;
	final int startLine;
	final int endLine;

	TokenSequence(@NotNull TokenOrigin origin, int[] ids, int[] weights, int offset, int size, int startLine, int endLine) {
		this.origin = origin;
		this.ids = ids;
		this.weights = weights;
		this.offset = offset;
		this.size = size;
		this.startLine = startLine;
		this.endLine = endLine;
		int total = 0;
		for (int i = offset; i < offset + size; i++) {
			total += weights[i];
		}
		totalWeight = total;
	}

	@NotNull
	IntPair getMetrics() {
		return new IntPair(size, totalWeight);
	}

	int size() {
		return size;
	}

	int getOffset() {
		return offset;
	}

	int getToken(int index) {
		return ids[index];
	}

	int getWeight(int index) {
		return weights[index];
	}

	int getTotalWeight() {
		return totalWeight;
	}
}
