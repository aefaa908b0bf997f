package norterex;

import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds the server addresses and credentials of accounts and repositories.
 */
public final class UrlResolver {
  private UrlResolver() {
  }

  /**
   * @return the server and token of the account: its personal access token, else its OAuth token
   */
  @NotNull
  public static Credentials resolve(@NotNull Account account, @NotNull ServiceFactory serviceFactory) {
    final String token = account.getToken();
    return new Credentials(serviceFactory.getServer(account), token != null ? token : account.getOAuthToken(), token == null, null);
  }

  /**
   * @return the server-relative URL of the project behind the Git remote URL: its API URL, or its
   * web page when {@code web}; {@code null} for a URL without host or project path
   */
  @Nullable
  public static RemoteUrl resolve(@NotNull String url, @NotNull UUID accountId, boolean web) {
    final RepositoryUrl repositoryUrl = RepositoryUrl.parse(url);
    final String path = repositoryUrl.getPath();
    if (repositoryUrl.getHost(false) == null || !path.contains("/")) {
      return null;
    }
    return new RemoteUrl(URI.create(web ? path : "api/v4/projects/" + URLEncoder.encode(path, StandardCharsets.UTF_8)));
  }
}
