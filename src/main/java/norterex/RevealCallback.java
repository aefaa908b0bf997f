package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Receives a looked-up entry on the UI thread so that it can be revealed.
 */
@FunctionalInterface
public interface RevealCallback {
  void reveal(@NotNull RepositoryObject entry);
}
