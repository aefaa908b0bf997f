package norterex;

import java.net.URI;

import org.jetbrains.annotations.NotNull;

/**
 * Gives the server address of an account: a self-hosted account's own, else gitlab.com's.
 */
public final class ServiceFactory {
  @NotNull
  public URI getServer(@NotNull Account account) {
    final String server = account.getServer();
    return toServer(server != null ? server : new GitLabServerProp().getValue());
  }

  @NotNull
  static URI toServer(@NotNull String address) {
    return URI.create(address.endsWith("/") ? address : address + "/");
  }
}
