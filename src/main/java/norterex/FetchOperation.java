package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Queries the hosting server about the repository behind a Git remote URL.
 */
public interface FetchOperation {
  @NotNull
  FetchOutcome fetch(@NotNull String url, @NotNull ParentWindow parentWindow) throws IOException, DiffException;
}
