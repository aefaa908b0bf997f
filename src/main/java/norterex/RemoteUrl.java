package norterex;

import java.net.URI;

import org.jetbrains.annotations.NotNull;

/**
 * The URL of a request to a hosting server's API; a relative one is resolved against the server
 * of the account that makes the request.
 */
public record RemoteUrl(@NotNull URI uri) {
}
