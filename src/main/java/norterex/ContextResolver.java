package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Turns a loaded composer context into one for the agent: nothing saved, or saved for another agent,
 * gives an empty text with the agent's configured settings.
 */
public final class ContextResolver {

	private ContextResolver() {
	}

	@NotNull
	public static ResolvedContext resolve(@Nullable ResolvedContext loaded, @NotNull AgentType type, @NotNull AgentConfig config) {
		if (loaded == null || loaded.getType() != type) {
			return new ResolvedContext("", config.getResolvedOverrides(), type);
		}
		return loaded;
	}
}
