package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A merge in progress on the checked-out commit.
 */
public record MergeInfo(@NotNull MergeState state) {
	@NotNull
	public MergeState getState() {
		return state;
	}
}
