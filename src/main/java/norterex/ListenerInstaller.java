package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Adds the listeners of a view to the details provider that tells them of changes.
 */
@FunctionalInterface
public interface ListenerInstaller {
	void install(@NotNull AgentDetailsProvider source);
}
