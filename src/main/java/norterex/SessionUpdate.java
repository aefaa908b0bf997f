/*
 * Holds an agent's configuration, how its output is converted, and the path of its saved composer
 * context, behind a factory method.
 */
package norterex;

import java.nio.file.Path;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The agent of a conversation state: its configuration, how its output is read, and the file of
 * its saved composer context.
 */
public final class SessionUpdate {

	@NotNull
	private final AgentConfig config;
	@NotNull
	private final ConversionResult conversion;
	@Nullable
	private final Path path;

	private SessionUpdate(@NotNull AgentConfig config, @NotNull ConversionResult conversion, @Nullable Path path) {
		this.config = config;
		this.conversion = conversion;
		this.path = path;
	}

	@NotNull
	public static SessionUpdate of(@NotNull AgentConfig config, @NotNull ConversionResult conversion, @Nullable Path path) {
		return new SessionUpdate(config, conversion, path);
	}

	@NotNull
	public AgentType getType() {
		return config.getType();
	}

	@NotNull
	public AgentConfig getConfig() {
		return config;
	}

	@NotNull
	public ConversionResult getConversion() {
		return conversion;
	}

	@Override
	public boolean equals(Object obj) {
		// Configuration and conversion must be the very same objects, while the path only needs to
		// be equal; a null path matches only a null path.
		return obj instanceof SessionUpdate other && config == other.config && conversion == other.conversion && Objects.equals(path, other.path);
	}

	@Override
	public int hashCode() {
		// The conversion is left out of the hash, which is allowed because equal objects share the
		// same configuration and path.
		return Objects.hash(config, path);
	}
}
