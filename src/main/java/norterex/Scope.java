package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The rights that a generated token asks for, as GitLab names them.
 */
public enum Scope {
  DEFAULT("api");

  @NotNull final String names;

  Scope(@NotNull String names) {
    this.names = names;
  }
}
