package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Hears of each request that a repository query makes.
 */
public interface Callbacks {
  void requesting(@NotNull RemoteUrl remote);
}
