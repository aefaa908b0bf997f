package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Hears which account a repository query signed in with, once the server accepted it.
 */
public interface SignInListener {
  void run(@NotNull RepoRefImpl repoRef, @NotNull Account account);
}
