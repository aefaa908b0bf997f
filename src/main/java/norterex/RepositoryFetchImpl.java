/*
 * Binds a repository reference to a fetch operation so that the query can run later through
 * RepositoryFetch.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Runs a {@link FetchOperation} on the URL of a repository reference.
 */
final class RepositoryFetchImpl implements RepositoryFetch {
  private final RepoRefImpl repoRef;
  private final FetchOperation operation;

  RepositoryFetchImpl(@NotNull RepoRefImpl repoRef, @NotNull FetchOperation operation) {
    this.repoRef = repoRef;
    this.operation = operation;
  }

  @NotNull
  @Override
  public FetchOutcome run(@NotNull ParentWindow parentWindow) throws IOException, DiffException {
    // The operation gets the URL in its text form; its outcome and any exceptions it throws pass
    // through unchanged.
    return operation.fetch(repoRef.getUrl().toString(), parentWindow);
  }
}
