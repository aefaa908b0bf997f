package norterex;

import java.io.IOException;
import java.net.URI;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

/**
 * Lets the user sign in at the server in a browser.
 */
public interface TokenService {
  /**
   * Opens the sign-in page that {@code page} makes for a redirect URI, and waits until the server
   * sends the browser back to that URI.
   *
   * @return the redirect URI with the answer's parameters
   */
  @NotNull
  URI authorize(@NotNull Function<URI, URI> page) throws IOException;
}
