package norterex;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.syntevo.norterex.RepositoryContext;

/**
 * Brings something up to date after a refresh the user asked for.
 */
public interface ModelHook {
	/** The changed paths to refresh for, of those given; explicit when asked for by name. */
	@NotNull
	default Collection filterPaths(@NotNull Collection paths, boolean explicit) {
		return paths;
	}

	@NotNull
	String getName();

	/** @return what is to do for the model, or null when it is up to date */
	@Nullable
	Object check(@NotNull Model model, @NotNull RepositoryContext context);

	/** Does what {@link #check} found, in the background; gives the model brought up to date. */
	@NotNull
	Model process(@NotNull Object work);
}
