package norterex;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The URL of a Git repository: {@code scheme://[user@]host[:port]/path} or the short SSH form
 * {@code [user@]host:path}; a local path has no host.
 */
public final class RepositoryUrl {
  private final String text;
  @Nullable private final String scheme;
  @Nullable private final String host;
  private final int port;
  private final String path;

  private RepositoryUrl(@NotNull String text, @Nullable String scheme, @Nullable String host, int port, @NotNull String path) {
    this.text = text;
    this.scheme = scheme;
    this.host = host;
    this.port = port;
    this.path = path;
  }

  @NotNull
  public static RepositoryUrl parse(@NotNull String text) {
    final String url = text.trim();
    if (url.contains("://")) {
      try {
        final URI uri = new URI(url);
        return new RepositoryUrl(url, uri.getScheme(), uri.getHost(), uri.getPort(), uri.getPath() == null ? "" : uri.getPath());
      } catch (URISyntaxException e) {
        return new RepositoryUrl(url, null, null, -1, url);
      }
    }
    final int colon = url.indexOf(':');
    final int slash = url.indexOf('/');
    if (colon > 0 && (slash < 0 || colon < slash)) {
      final String userHost = url.substring(0, colon);
      return new RepositoryUrl(url, null, userHost.substring(userHost.indexOf('@') + 1), -1, url.substring(colon + 1));
    }
    return new RepositoryUrl(url, null, null, -1, url);
  }

  @Nullable
  public String getHost(boolean lowerCase) {
    return host == null || !lowerCase ? host : host.toLowerCase(Locale.ROOT);
  }

  /**
   * @return the repository's path on its host, without leading slash and ".git", like "group/project"
   */
  @NotNull
  public String getPath() {
    String result = path.startsWith("/") ? path.substring(1) : path;
    result = result.endsWith("/") ? result.substring(0, result.length() - 1) : result;
    return result.endsWith(".git") ? result.substring(0, result.length() - 4) : result;
  }

  /**
   * @return the URL to show; without user name and password unless {@code withCredentials}
   */
  @NotNull
  public String getDisplayString(boolean withCredentials) {
    if (withCredentials || host == null) {
      return text;
    }
    final String start = path.startsWith("/") ? "" : "/";
    return scheme == null ? host + ":" + path : scheme + "://" + host + (port < 0 ? "" : ":" + port) + start + path;
  }

  @Override
  public String toString() {
    return text;
  }
}
