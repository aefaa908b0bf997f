package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The services of the application that views reach through {@link AppContext}.
 *
 * @param agents the agent backends
 */
public record AppServices(@NotNull AgentHost agents) {
}
