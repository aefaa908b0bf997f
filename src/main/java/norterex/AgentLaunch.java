/*
 * Turns an agent backend's configured argument template into a concrete process command, working
 * directory and environment. Every path that builds a command ends in buildArgs, which puts the
 * executable first and tokenizes the template against a placeholder map from buildConfig. That map
 * holds repository paths, merged model settings, session and environment IDs and a branch.
 * Environments come from AgentStorage.getEnvironment, which gets an EnvironmentContext whose last
 * element maps a root and environment ID to the agent config directory. prepareRun picks the new
 * or resume template by launch mode, prepareLaunch uses the cleanup template, and createSession
 * only packs its parameters into a LaunchRequest for storage.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds agent launch commands and filesystem-backed command previews.
 */
public final class AgentLaunch {

    /**
     * Packs the parameters into a LaunchRequest and lets storage create the session reader for the
     * backend's type; no command is built or validated in this method.
     */
    @NotNull
    public static AgentSession createSession(
            @NotNull AgentConfig backend,
            @NotNull AgentStorage storage,
            @NotNull AgentRunListener runListener,
            @NotNull Path repositoryRoot,
            @Nullable Path repositoryCommonRoot,
            @NotNull String repositoryPath,
            @NotNull ModelSettings modelSettings,
            @NotNull PerRunOptions perRunOptions,
            boolean notifyOnFinish,
            @NotNull LaunchMode launchMode,
            @Nullable String sessionId,
            @Nullable String environmentId
    ) throws IOException, ParseException {
        LaunchRequest request = createRequest(
                backend,
                repositoryRoot,
                repositoryCommonRoot,
                repositoryPath,
                modelSettings,
                perRunOptions,
                notifyOnFinish,
                launchMode,
                sessionId,
                environmentId
        );
        return storage.createReader( backend.getType(), request, runListener );
    }

    /**
     * Prepares the cleanup command, or returns null when the cleanup template is blank, so callers
     * must treat null as nothing to run. The model settings passed below are all null, so model,
     * reasoning effort and service tier come only from the backend's resolved overrides.
     */
    @Nullable
    public static PreparedLaunch prepareLaunch(
            @NotNull AgentConfig backend,
            @NotNull AgentStorage storage,
            @NotNull Path repositoryRoot,
            @Nullable Path repositoryCommonRoot,
            @NotNull Path agentConfigDir,
            @Nullable String sessionId,
            @NotNull String environmentId,
            @NotNull String baseBranch
    ) throws IOException, ParseException {
        String cleanupArguments = backend.getCleanupArguments();
        if ( cleanupArguments.isBlank() )
            return null;

        // Falls back to the parent of the common root when the repository root is not a directory.
        Path directory = resolveDirectory( repositoryRoot, repositoryCommonRoot );
        // Arguments and environment use the repository root itself when no directory was found,
        // while the PreparedLaunch still receives the possibly null directory. Example: root /w/x
        // missing and common root /r/.git with /r present gives /r everywhere; with /r missing
        // too, the command uses /w/x and the directory is null.
        Path effectiveRoot = directory != null ? directory : repositoryRoot;
        List<String> args = buildArgs(
                backend,
                effectiveRoot,
                repositoryCommonRoot,
                cleanupArguments,
                new ModelSettings( null, null, null, null ),
                sessionId,
                environmentId,
                baseBranch,
                storage::toPathString,
                agentConfigDir
        );
        // The resolver ignores its inputs and returns the given agentConfigDir, matching the
        // explicit directory passed to buildArgs above, whereas prepareRun resolves it from the
        // common root.
        Map<String, String> environment = storage.getEnvironment( backend.getType(), new EnvironmentContext(
                backend.getExecutable(),
                System.getenv(),
                effectiveRoot,
                cleanupArguments,
                repositoryCommonRoot,
                environmentId,
                ( candidateRoot, id ) -> agentConfigDir
        ) );
        // Empty strings fill the two String fields that prepareRun fills with the request's input.
        return new PreparedLaunch( args, directory, "", "", environment );
    }

    /**
     * Formats paths through storage.toPathString and passes no explicit config directory, so one
     * is derived from the common root when the template needs it.
     */
    @NotNull
    public static List<String> buildCommand(
            @NotNull LaunchRequest request,
            @NotNull String agentArguments,
            @NotNull AgentStorage storage
    ) throws IOException, ParseException {
        return buildCommandWith( request, agentArguments, storage::toPathString );
    }

    @NotNull
    static PreparedLaunch prepareRun(
            @NotNull AgentStorage storage,
            @NotNull LaunchRequest request
    ) throws IOException, ParseException {
        AgentConfig agentBackend = request.getBackend();
        LaunchMode launchMode = request.getLaunchMode();
        // Switch expressions over the enum have no default, so a new LaunchMode constant fails
        // compilation here and in the message switch until handled.
        String agentArguments = switch ( launchMode ) {
            case NEW -> agentBackend.getNewArguments();
            case RESUME -> agentBackend.getResumeArguments();
        };
        // A blank template fails before any command is built, with a message naming the mode that
        // lacks arguments.
        if ( agentArguments.isBlank() ) {
            throw new IOException( switch ( launchMode ) {
                case NEW -> "Agent arguments for new runs are not configured.";
                case RESUME -> "Agent resume arguments are not configured.";
            } );
        }

        String input = request.getInput();
        List<String> command = buildCommand( request, agentArguments, storage );
        // The working directory is the repository root as given, without the fallback
        // prepareLaunch applies, and the request's input fills both String fields.
        return new PreparedLaunch(
                command,
                request.getRepositoryRoot(),
                input,
                input,
                buildEnvironment( agentBackend, storage, System.getenv(), request.getRepositoryRoot(), agentArguments, request.getRepositoryCommonRoot(), request.getEnvironmentId() )
        );
    }

    /**
     * Adapts a LaunchRequest to buildArgs, taking the branch from the run settings' execution
     * branch and passing no explicit config directory.
     */
    @NotNull
    private static List<String> buildCommandWith(
            @NotNull LaunchRequest request,
            @NotNull String agentArguments,
            @NotNull Function<Path, String> pathFormatter
    ) throws IOException, ParseException {
        AgentConfig agentBackend = request.getBackend();
        Path repositoryCommonRoot = request.getRepositoryCommonRoot();
        return buildArgs(
                agentBackend,
                request.getRepositoryRoot(),
                repositoryCommonRoot,
                agentArguments,
                request.getModelSettings(),
                request.getSessionId(),
                request.getEnvironmentId(),
                request.getRunSettings().getExecutionBranch(),
                pathFormatter,
                null
        );
    }

    @NotNull
    private static LaunchRequest createRequest(
            @NotNull AgentConfig agentBackend,
            @NotNull Path repositoryRoot,
            @Nullable Path repositoryCommonRoot,
            @NotNull String repositoryPath,
            @NotNull ModelSettings modelSettings,
            @NotNull PerRunOptions perRunOptions,
            boolean notifyOnFinish,
            @NotNull LaunchMode launchMode,
            @Nullable String sessionId,
            @Nullable String environmentId
    ) {
        return new LaunchRequest(
                agentBackend,
                repositoryRoot,
                repositoryCommonRoot,
                perRunOptions,
                repositoryPath,
                modelSettings,
                perRunOptions,
                notifyOnFinish,
                launchMode,
                sessionId,
                environmentId
        );
    }

    /**
     * Hands storage AgentPaths.getAgentHomePath as the resolver, so the config directory is
     * derived from a root and environment ID rather than fixed.
     */
    @NotNull
    private static Map<String, String> buildEnvironment(
            @NotNull AgentConfig agentBackend,
            @NotNull AgentStorage storage,
            @NotNull Map<String, String> baseEnvironment,
            @NotNull Path repositoryRoot,
            @NotNull String agentArguments,
            @Nullable Path repositoryCommonRoot,
            @Nullable String environmentId
    ) throws IOException {
        return storage.getEnvironment( agentBackend.getType(), new EnvironmentContext(
                agentBackend.getExecutable(),
                baseEnvironment,
                repositoryRoot,
                agentArguments,
                repositoryCommonRoot,
                environmentId,
                AgentPaths::getAgentHomePath
        ) );
    }

    /**
     * Element 0 of the result is the executable's path string, followed by the template's tokens,
     * with placeholders looked up in the map from buildConfig.
     */
    @NotNull
    private static List<String> buildArgs(
            @NotNull AgentConfig agentBackend,
            @NotNull Path repositoryRoot,
            @Nullable Path repositoryCommonRoot,
            @NotNull String agentArguments,
            @NotNull ModelSettings modelSettings,
            @Nullable String sessionId,
            @Nullable String environmentId,
            @Nullable String baseBranch,
            @NotNull Function<Path, String> pathFormatter,
            @Nullable Path agentConfigDir
    ) throws IOException, ParseException {
        Path agentExecutable = agentBackend.getExecutable();
        if ( agentExecutable == null )
            throw new IOException( "Agent executable is not configured." );
        Map<String, String> config = buildConfig(
                agentBackend,
                repositoryRoot,
                repositoryCommonRoot,
                agentArguments,
                modelSettings,
                sessionId,
                environmentId,
                baseBranch,
                pathFormatter,
                agentConfigDir
        );
        List<String> args = new ArrayList<String>();
        args.add( agentExecutable.toString() );
        // config::get yields null both for keys never added and for model or reasoning effort
        // stored as null.
        args.addAll( CommandTokenizer.tokenize( agentArguments, config::get, null ) );
        return args;
    }

    /**
     * Per-run model settings win field by field over the backend's resolved overrides; example:
     * per-run model null and effort high with overrides m1 and low gives model m1, effort high.
     * repositoryRootPath, model and reasoningEffort are always keys, possibly with null values;
     * the rest appear only for non-null inputs.
     */
    @NotNull
    private static Map<String, String> buildConfig(
            @NotNull AgentConfig agentBackend,
            @NotNull Path repositoryRoot,
            @Nullable Path repositoryCommonRoot,
            @NotNull String agentArguments,
            @NotNull ModelSettings modelSettings,
            @Nullable String sessionId,
            @Nullable String environmentId,
            @Nullable String baseBranch,
            @NotNull Function<Path, String> pathFormatter,
            @Nullable Path agentConfigDir
    ) throws IOException {
        ModelSettings defaultModelSettings = agentBackend.getResolvedOverrides();
        String model = modelSettings.getModel() != null ? modelSettings.getModel() : defaultModelSettings.getModel();
        String reasoningEffort = modelSettings.getReasoningEffort() != null ? modelSettings.getReasoningEffort() : defaultModelSettings.getReasoningEffort();
        String serviceTier = modelSettings.getServiceTier() != null ? modelSettings.getServiceTier() : defaultModelSettings.getServiceTier();
        Map<String, String> config = new HashMap<>();
        config.put( "repositoryRootPath", pathFormatter.apply( repositoryRoot ) );
        config.put( "model", model );
        config.put( "reasoningEffort", reasoningEffort );
        if ( serviceTier != null )
            config.put( "serviceTier", serviceTier );
        if ( sessionId != null )
            config.put( "sessionId", sessionId );
        if ( environmentId != null )
            config.put( "environmentId", environmentId );
        // Only templates that use the config directory need an environment ID and a common root;
        // both failures are IOExceptions, and other templates skip this block.
        if ( AgentBackendDetector.usesAgentConfigDir( agentArguments ) ) {
            if ( environmentId == null ) {
                throw new IOException( "Agent config directory is missing for this run." );
            }
            if ( repositoryCommonRoot == null ) {
                throw new IOException( "Agent config directory requires a repository common root." );
            }
            // An explicitly given config directory takes precedence over the one below the common root.
            String agentConfigDirPath = pathFormatter.apply( agentConfigDir != null ? agentConfigDir : AgentPaths.getAgentHomePath( repositoryCommonRoot, environmentId ) );
            config.put( "agentConfigDir", agentConfigDirPath );
            config.put( "launcherAgentHomeDir", agentConfigDirPath );
        }
        // Stored as agentExecutionBranch: prepareLaunch passes its base branch here and
        // buildCommandWith the run's execution branch.
        if ( baseBranch != null )
            config.put( "agentExecutionBranch", baseBranch );
        return config;
    }

    /**
     * Returns the repository root if it is a directory, else the common root's parent if that is a
     * directory, else null; a common root without a parent also yields null.
     */
    @Nullable
    private static Path resolveDirectory( @NotNull Path repositoryRoot, @Nullable Path repositoryCommonRoot ) {
        if ( Files.isDirectory( repositoryRoot ) )
            return repositoryRoot;
        if ( repositoryCommonRoot != null ) {
            Path parentPath = repositoryCommonRoot.getParent();
            if ( parentPath != null && Files.isDirectory( parentPath ) )
                return parentPath;
        }
        return null;
    }

}
