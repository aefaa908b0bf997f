package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Makes the requests of a repository query.
 */
public interface RequestFactory {
  @NotNull
  FetchResult createRequest(@NotNull RemoteUrl remote);
}
