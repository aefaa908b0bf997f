/*
 * Describes how an agent backend exposes its storage: only the environment lookup must be
 * implemented, and the other methods have defaults. `createReader` ties the storage to a launch.
 * It passes this storage and the request to `AgentLaunch.prepareRun` and wraps the prepared
 * launch, with the listener, in a `DefaultConversationReader`.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Path;
import java.text.ParseException;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Storage access of an agent backend. By default there is no local copy and no source path.
 */
public interface AgentStorage {
  @NotNull Map<String, String> getEnvironment(final @NotNull AgentType type, final @NotNull EnvironmentContext context) throws IOException;

  default @Nullable Path getSourcePath(final @NotNull AgentType type) throws IOException {
    return null;
  }

  default boolean hasLocalCopy(final @NotNull AgentType type) {
    return false;
  }

  default @NotNull String toPathString(final @NotNull Path path) {
    return path.toString();
  }

  /**
   * The `type` argument is not used by this default.
   */
  default @NotNull AgentSession createReader(final @NotNull AgentType type, final @NotNull LaunchRequest request, final @NotNull AgentRunListener listener) throws IOException, ParseException {
    var launch = AgentLaunch.prepareRun(this, request);

    return new DefaultConversationReader(launch, listener);
  }
}
