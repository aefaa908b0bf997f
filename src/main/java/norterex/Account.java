/*
 * Holds one hosting account: its key (id and host, through AccountKey), a UUID, and an AccountData
 * whose fields the getters and setters read and write directly. AccountStore.save therefore writes
 * any change on its next call. A running token check is kept as a future, and getStatus turns its
 * state into a message for the user.
 */
package norterex;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An account at a hosting provider: its name (the id), its stored values, and the handle of its
 * running token check.
 */
public final class Account extends AccountKey {
  private final UUID remoteId;
  /**
   * The same object AccountStore serialises through getData.
   */
  private final AccountData data;
  @Nullable private volatile CompletableFuture<String> runner;

  public Account(@NotNull Object id, @NotNull UUID remoteId, @NotNull String host, @NotNull AccountData data) {
    super(id, host);
    this.remoteId = remoteId;
    this.data = data;
  }

  @NotNull
  public UUID getRemoteId() {
    return remoteId;
  }

  @NotNull
  AccountData getData() {
    return data;
  }

  @Nullable
  public String getToken() {
    return data.token;
  }

  public void setToken(@Nullable String token) {
    data.token = token;
  }

  @Nullable
  public String getOAuthToken() {
    return data.oauthToken;
  }

  public void setOAuthToken(@Nullable String token) {
    data.oauthToken = token;
  }

  public boolean isSsh() {
    return data.ssh;
  }

  public void setSsh(boolean ssh) {
    data.ssh = ssh;
  }

  @Nullable
  public String getServer() {
    return data.server;
  }

  public void setServer(@Nullable String server) {
    data.server = server;
  }

  @Nullable
  public String getPath() {
    return data.path;
  }

  public void setPath(@Nullable String path) {
    data.path = path;
  }

  /**
   * Kept as the URL's string form; null clears it.
   */
  public void setRepositoryUrl(@Nullable RepositoryUrl url) {
    data.repositoryUrl = url == null ? null : url.toString();
  }

  @Nullable
  public CompletableFuture<String> getRunner() {
    return runner;
  }

  public void setRunner(@Nullable CompletableFuture<String> runner) {
    this.runner = runner;
  }

  /** @return how the last token check went, in words for the user */
  @NotNull
  public String getStatus() {
    // The volatile field is read once so that a concurrent setRunner can't swap the future between
    // the checks below.
    final CompletableFuture<String> check = runner;
    if (check == null) {
      // No check has run in this session: a user name stored by an earlier check is shown with its
      // stored page.
      return data.path == null ? "The token has not been checked." : "Signed in as " + data.path + " (" + data.repositoryUrl + ").";
    }
    if (!check.isDone()) {
      return "Checking the token...";
    }
    // The future is done, so join returns at once. Where the error wraps a cause, such as a
    // CompletionException does, the cause's message is shown; otherwise the error's own message is
    // shown.
    return check.handle((user, error) -> error == null
        ? "Signed in as " + user + " (" + data.repositoryUrl + ")."
        : "Error: " + (error.getCause() != null ? error.getCause() : error).getMessage()).join();
  }

  /**
   * AccountStore.save writes this string as the stored id, so any id reads back as a String after
   * a reload.
   */
  @Override
  public String toString() {
    return String.valueOf(getId());
  }
}
