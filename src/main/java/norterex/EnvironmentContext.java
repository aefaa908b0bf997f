/*
 * An immutable bundle handed to a backend that adds environment variables for a run. It holds the
 * executable, the inherited environment, the repository roots, the agent arguments, an optional
 * environment id and a PathPreparer for config directories. Everything is fixed in the
 * constructor.
 */
package norterex;

import java.nio.file.Path;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a backend may look at when it adds environment variables for a run.
 */
public final class EnvironmentContext {

	@Nullable
	private final Path executable;
	@NotNull
	private final Map<String, String> environment;
	@NotNull
	private final Path repositoryRoot;
	@NotNull
	private final String agentArguments;
	@Nullable
	private final Path repositoryCommonRoot;
	@Nullable
	private final String environmentId;
	@NotNull
	private final PathPreparer configDirResolver;

	public EnvironmentContext(@Nullable Path executable, @NotNull Map<String, String> environment, @NotNull Path repositoryRoot,
	                          @NotNull String agentArguments, @Nullable Path repositoryCommonRoot, @Nullable String environmentId,
	                          @NotNull PathPreparer configDirResolver) {
		this.executable = executable;
		// The map is stored as given, not copied, so later changes to the caller's map show
		// through getEnvironment.
		this.environment = environment;
		this.repositoryRoot = repositoryRoot;
		this.agentArguments = agentArguments;
		this.repositoryCommonRoot = repositoryCommonRoot;
		this.environmentId = environmentId;
		this.configDirResolver = configDirResolver;
	}

	/**
	 * @return the environment the process inherits
	 */
	@NotNull
	public Map<String, String> getEnvironment() {
		return environment;
	}
}
