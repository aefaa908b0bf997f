package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An entry of the details view, with the branch filter it was shown under.
 */
public record AgentEntry(@NotNull BranchFilter filter) {
	@NotNull
	public BranchFilter getFilter() {
		return filter;
	}
}
