package norterex;

import java.util.UUID;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A repository at a hosting provider (the provider's id is {@code host}), made anew or read from its
 * stored configuration node.
 */
public final class RepoRefImpl implements RepoRef {
  @Nullable private final ConfigNode node;
  private final RepositoryLocation location;
  private final String host;

  RepoRefImpl(@NotNull UUID id, @Nullable ConfigNode node, @NotNull RepositoryLocation location, @NotNull String host) {
    this.node = node;
    this.location = location;
    this.host = host;
  }

  @NotNull
  public RepositoryUrl getUrl() {
    return location.url();
  }

  /**
   * @return the stored path of the repository below its URL, if any
   */
  @Nullable
  public String getPath() {
    return node == null ? null : node.get("path", null);
  }

  /**
   * @return the first account of this provider that reaches the location's server; when there is
   * none, the monitor is told
   */
  @Nullable
  public Account lookupAccount(@NotNull RepositoryLocation location, @NotNull Consumer<String> monitor) {
    final String urlHost = location.url().getHost(true);
    for (Account account : location.accounts().getAccounts()) {
      final String server = account.getServer();
      if (host.equals(AccountKey.host(account))
          && (server == null || urlHost != null && urlHost.equals(RepositoryUrl.parse(server).getHost(true)))) {
        return account;
      }
    }
    monitor.accept("No hosting account is set up for " + location.url().getDisplayString(false)
        + ". Add one in the Preferences.");
    return null;
  }
}
