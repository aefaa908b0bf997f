package norterex;

import java.io.File;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Fetches a repository's remote with the provider's account.
 */
public interface FetchHandlerFactory {
  void fetch(@NotNull File repository, @NotNull String remote, @NotNull String url) throws IOException, DiffException;
}
