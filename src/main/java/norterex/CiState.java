package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * The state of tracked work, such as the CI jobs of a commit.
 */
public enum CiState {
	IN_PROGRESS,
	COMPLETED,
	FAILED;

	/**
	 * Merges the changes made since {@code base} in {@code current} and in {@code latest}.
	 *
	 * @return the merged state, or null when both changed it differently
	 */
	@Nullable
	public static CiState merge(@Nullable CiState current, @Nullable CiState base, @Nullable CiState latest) {
		if (latest == base || latest == current) {
			return current;
		}
		return current == base ? latest : null;
	}
}
