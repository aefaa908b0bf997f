package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The branches a view shows, of the repository it names.
 */
public record BranchFilter(@NotNull RepositoryTarget target) {
	@NotNull
	public RepositoryTarget getTarget() {
		return target;
	}
}
