package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Connects a view's details provider to the window, which tells it when the details change.
 */
@FunctionalInterface
public interface ViewConnector {
	void install(@NotNull AgentDetailsProvider provider);
}
