package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Finds the hosting provider of a repository's HEAD.
 */
@FunctionalInterface
public interface ProviderResolver {
	@Nullable
	ProviderBase resolve(@Nullable HeadState head);
}
