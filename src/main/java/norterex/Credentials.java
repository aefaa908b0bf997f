package norterex;

import java.net.URI;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * How to sign in at a GitLab server: its address (ending in "/"), the token ({@code value}, an
 * OAuth token or a personal access token) and the scope asked for a new token.
 */
public final class Credentials {
  @NotNull public final URI server;
  @Nullable public final String value;
  public final boolean oauth;
  @Nullable public final Scope scope;

  public Credentials(@NotNull URI server, @Nullable String value, boolean oauth, @Nullable Scope scope) {
    this.server = server;
    this.value = value;
    this.oauth = oauth;
    this.scope = scope;
  }

  /**
   * @return the credentials to ask gitlab.com for a new OAuth token with the scope
   */
  @NotNull
  public static Credentials create(@NotNull Scope scope) {
    return new Credentials(ServiceFactory.toServer(new GitLabServerProp().getValue()), null, true, scope);
  }
}
