package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * A query about one repository at its hosting server, ready to run.
 */
public interface RepositoryFetch {
  @NotNull
  FetchOutcome run(@NotNull ParentWindow parentWindow) throws IOException, DiffException;
}
