package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A hosting provider of a repository, whose state the model keeps.
 */
public interface ProviderBase {
	@NotNull
	String getName();

	/** Loads the provider's current state for the repository. */
	@NotNull
	ProviderState load(@NotNull Model model);
}
