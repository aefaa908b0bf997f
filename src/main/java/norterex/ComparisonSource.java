package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Where the text of a comparison comes from: the current diff, or a snapshot of other texts.
 */
final class ComparisonSource {

	static final ComparisonSource CURRENT = new ComparisonSource(null);

	@Nullable
	private final ComparisonSnapshot snapshot;

	ComparisonSource(@Nullable ComparisonSnapshot snapshot) {
		this.snapshot = snapshot;
	}

	boolean isCurrent() {
		return snapshot == null;
	}

	@Nullable
	ComparisonSnapshot getSnapshot() {
		return snapshot;
	}
}
