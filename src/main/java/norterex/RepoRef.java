package norterex;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

/**
 * A reference to a repository at a hosting provider.
 */
public interface RepoRef {
  /**
   * @return the id stored in the reference's configuration node
   */
  @NotNull
  static UUID idOf(@NotNull ConfigNode node) {
    return UUID.fromString(Checks.notNull(node.get("id", null)));
  }
}
