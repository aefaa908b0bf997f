package norterex;

/**
 * The stored values of an account (written as JSON by {@link AccountStore}).
 */
public final class AccountData {
  /** a personal access token */
  volatile String token;
  volatile String oauthToken;
  volatile boolean ssh;
  /** the server's address, for a self-hosted provider */
  volatile String server;
  /** the user name on the server, found by the token check */
  volatile String path;
  /** the user's page on the server, found by the token check */
  volatile String repositoryUrl;
}
