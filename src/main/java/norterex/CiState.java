package norterex;

/**
 * The state of tracked work, such as the CI jobs of a commit.
 */
public enum CiState {
	IN_PROGRESS,
	COMPLETED,
	FAILED
}
