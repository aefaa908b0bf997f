package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What tells an account apart: its id and the id of its provider.
 */
public class AccountKey {
  private final Object id;
  private final String host;

  public AccountKey(@NotNull Object id, @NotNull String host) {
    this.id = id;
    this.host = host;
  }

  @NotNull
  public Object getId() {
    return id;
  }

  @NotNull
  public static String host(@NotNull AccountKey key) {
    return key.host;
  }
}
