/*
 * Holds everything one agent run is started with: the backend config, the repository root and an
 * optional common root, the repository path, model settings, two PerRunOptions values, a
 * finish-notification flag, the launch mode and optional session and environment ids. The
 * constructor stores each argument as given, with no checks. Each getter returns its stored
 * reference, and getInput is the one derived value.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What one agent run is asked to do: which agent, in which repository, with which settings, new or resumed.
 */
public final class LaunchRequest {

	@NotNull
	private final AgentConfig backend;
	@NotNull
	private final Path repositoryRoot;
	@Nullable
	private final Path repositoryCommonRoot;
	/**
	 * This is a second PerRunOptions beside perRunOptions. The two are stored and returned
	 * separately, and only perRunOptions feeds getInput.
	 */
	@NotNull
	private final PerRunOptions runSettings;
	@NotNull
	private final String repositoryPath;
	@NotNull
	private final ModelSettings modelSettings;
	@NotNull
	private final PerRunOptions perRunOptions;
	private final boolean notifyOnFinish;
	@NotNull
	private final LaunchMode launchMode;
	/**
	 * May be null, like environmentId and repositoryCommonRoot, so callers must check it before
	 * use.
	 */
	@Nullable
	private final String sessionId;
	@Nullable
	private final String environmentId;

	public LaunchRequest(@NotNull AgentConfig backend, @NotNull Path repositoryRoot, @Nullable Path repositoryCommonRoot,
	                     @NotNull PerRunOptions runSettings, @NotNull String repositoryPath, @NotNull ModelSettings modelSettings,
	                     @NotNull PerRunOptions perRunOptions, boolean notifyOnFinish, @NotNull LaunchMode launchMode,
	                     @Nullable String sessionId, @Nullable String environmentId) {
		this.backend = backend;
		this.repositoryRoot = repositoryRoot;
		this.repositoryCommonRoot = repositoryCommonRoot;
		this.runSettings = runSettings;
		this.repositoryPath = repositoryPath;
		this.modelSettings = modelSettings;
		this.perRunOptions = perRunOptions;
		this.notifyOnFinish = notifyOnFinish;
		this.launchMode = launchMode;
		this.sessionId = sessionId;
		this.environmentId = environmentId;
	}

	@NotNull
	public AgentConfig getBackend() {
		return backend;
	}

	@NotNull
	public Path getRepositoryRoot() {
		return repositoryRoot;
	}

	@Nullable
	public Path getRepositoryCommonRoot() {
		return repositoryCommonRoot;
	}

	@NotNull
	public PerRunOptions getRunSettings() {
		return runSettings;
	}

	@NotNull
	public String getRepositoryPath() {
		return repositoryPath;
	}

	@NotNull
	public ModelSettings getModelSettings() {
		return modelSettings;
	}

	@NotNull
	public PerRunOptions getPerRunOptions() {
		return perRunOptions;
	}

	public boolean isNotifyOnFinish() {
		return notifyOnFinish;
	}

	@NotNull
	public LaunchMode getLaunchMode() {
		return launchMode;
	}

	@Nullable
	public String getSessionId() {
		return sessionId;
	}

	@Nullable
	public String getEnvironmentId() {
		return environmentId;
	}

	/**
	 * @return the prompt the agent gets for this run
	 */
	@NotNull
	public String getInput() {
		// The prompt is read from perRunOptions on each call, so it is whatever that object
		// returns at that moment; runSettings is never consulted here.
		return perRunOptions.getPrompt();
	}
}
