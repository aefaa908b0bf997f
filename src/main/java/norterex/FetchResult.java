package norterex;

import java.io.IOException;
import java.net.URI;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One request of a repository query: GETs a GitLab project with the session's token. Its answer
 * names the project's own URL ({@code _links.self}); where that is not the URL asked, it is the
 * follow-up request. The value is the project's clone URL for the account (SSH or HTTPS).
 */
public final class FetchResult {
  private final RemoteUrl remote;
  private final TokenOperation session;
  private final Account account;
  private final Callbacks callback;

  FetchResult(
      @NotNull RemoteUrl remote,
      @NotNull TokenOperation session,
      @NotNull Account account,
      @NotNull String remotePath,
      @NotNull RequestFactory factory,
      @NotNull Callbacks callback
  ) {
    this.remote = remote;
    this.session = session;
    this.account = account;
    this.callback = callback;
  }

  @NotNull
  public Reply getResult() throws IOException {
    callback.requesting(remote);
    final JsonObject project = session.get(remote);
    final JsonElement links = project.get("_links");
    final String self = links != null && links.isJsonObject() ? TokenOperation.string(links.getAsJsonObject(), "self") : null;
    final RemoteUrl followUp = self == null || URI.create(self).equals(session.resolve(remote)) ? null : new RemoteUrl(URI.create(self));
    return new Reply(followUp, TokenOperation.string(project, account.isSsh() ? "ssh_url_to_repo" : "http_url_to_repo"));
  }

  /**
   * The answer to a request.
   */
  public static final class Reply {
    @Nullable private final RemoteUrl response;
    @Nullable private final String value;

    Reply(@Nullable RemoteUrl response, @Nullable String value) {
      this.response = response;
      this.value = value;
    }

    /** @return the follow-up request, {@code null} if there is none */
    @Nullable
    public RemoteUrl getResponse() {
      return response;
    }

    @Nullable
    public String getValue() {
      return value;
    }
  }
}
