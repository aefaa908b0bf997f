/*
 * Callback receiving a token; GitLabTokenGenerator calls setToken with each generated token.
 */
package norterex;

public interface TokenReceiver {
  void setToken(final String token);
}
