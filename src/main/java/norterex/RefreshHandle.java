package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Publishes the result of a refresh that ran already.
 */
@FunctionalInterface
public interface RefreshHandle {
	void publish(@NotNull ParentWindow window);
}
