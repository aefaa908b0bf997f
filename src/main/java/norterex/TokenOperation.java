/*
 * Talks to a GitLab server over HTTP and JSON. get sends an authorized GET with the account's
 * token, and it reports the sign-in to the context after a successful answer; call uses get to
 * store the user's name and web URL in the account. The static run performs the PKCE authorization
 * code flow through a TokenService and turns the returned code into new OAuth credentials. Both
 * paths go through send, which parses the body and turns error statuses into IOExceptions.
 */
package norterex;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Duration;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A session at a GitLab server with an account's token: the token check, the API requests, and
 * (static) the generation of a new OAuth token.
 */
public final class TokenOperation {
  /**
   * One client serves all requests; it only bounds the connection, and each request sets its own
   * answer timeout.
   */
  private static final HttpClient HTTP = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(20)).build();
  private static final Duration TIMEOUT = Duration.ofSeconds(30);
  /** the id under which NorteRex is known to GitLab as an OAuth application */
  private static final String CLIENT_ID = "norterex";
  /**
   * The 66 unreserved URI characters, so generated verifiers and states need no encoding.
   */
  private static final String VERIFIER_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-._~";
  private static final SecureRandom RANDOM = new SecureRandom();

  private final Credentials credentials;
  private final OperationContextFactory contextFactory;
  private final AccountStore accountStore;
  @Nullable private final Duration timeout;

  public TokenOperation(
      @NotNull Credentials credentials,
      @NotNull OperationContextFactory contextFactory,
      @NotNull TokenService tokenService,
      @NotNull Settings settings,
      @NotNull AccountStore accountStore,
      @NotNull ParentWindow parentWindow,
      @Nullable Duration timeout
  ) {
    this.credentials = credentials;
    this.contextFactory = contextFactory;
    this.accountStore = accountStore;
    this.timeout = timeout;
  }

  @NotNull
  public static OperationContextFactory createContext(
      @NotNull Account account,
      @NotNull Settings settings,
      @NotNull ServiceFactory serviceFactory,
      @NotNull TokenService tokenService,
      @NotNull ParentWindow parentWindow,
      @Nullable Runnable onSignedIn
  ) {
    return new OperationContextFactory(account, onSignedIn);
  }

  /**
   * Checks the account's token: asks the server who signs in with it, and keeps the answer in the
   * account.
   *
   * @return the user name
   */
  @NotNull
  public String call() throws IOException {
    // The relative path is resolved against the server URI, so a server path that ends with a
    // slash keeps its prefix in front of api/v4/user.
    final JsonObject user = get(new RemoteUrl(URI.create("api/v4/user")));
    final Account account = contextFactory.getAccount();
    account.setPath(string(user, "username"));
    final String webUrl = string(user, "web_url");
    account.setRepositoryUrl(webUrl == null ? null : RepositoryUrl.parse(webUrl));
    // Reached only after get succeeded; a failed request throws before the account is changed.
    accountStore.save();
    return String.valueOf(account.getPath());
  }

  @NotNull
  URI resolve(@NotNull RemoteUrl remote) {
    return credentials.server.resolve(remote.uri());
  }

  /**
   * @return the JSON object that the server answers to a GET of the URL
   */
  @NotNull
  JsonObject get(@NotNull RemoteUrl remote) throws IOException {
    // Fails before any network traffic when the account has no token.
    if (credentials.value == null) {
      throw new IOException("No token is set for the account.");
    }
    final HttpRequest.Builder request = HttpRequest.newBuilder(resolve(remote))
        .timeout(timeout != null ? timeout : TIMEOUT)
        .header("Accept", "application/json");
    // OAuth tokens go in a Bearer header, other tokens in GitLab's PRIVATE-TOKEN header.
    if (credentials.oauth) {
      request.header("Authorization", "Bearer " + credentials.value);
    } else {
      request.header("PRIVATE-TOKEN", credentials.value);
    }
    final JsonObject answer = send(request.build());
    // Reached only when send returned, so the context hears of the sign-in only after a 2xx
    // answer.
    contextFactory.signedIn();
    return answer;
  }

  /**
   * @return a random text of the length, of the characters allowed in a PKCE code verifier
   */
  @NotNull
  public static String generate(int length) {
    final StringBuilder text = new StringBuilder(length);
    for (int i = 0; i < length; i++) {
      // Each character is drawn independently and uniformly from the 66 allowed ones; a length of
      // 0 gives an empty text.
      text.append(VERIFIER_CHARS.charAt(RANDOM.nextInt(VERIFIER_CHARS.length())));
    }
    return text.toString();
  }

  /**
   * Gets a new OAuth token with GitLab's authorization code flow (PKCE): the user allows the access
   * in the browser, then the code of the answer is exchanged for the token.
   *
   * @param verifier the PKCE code verifier, from {@link #generate}
   * @param length   the length of the {@code state} value that ties the answer to this request
   */
  @NotNull
  public static Credentials run(
      @NotNull String verifier,
      int length,
      @NotNull Credentials credentials,
      @NotNull Settings settings,
      @NotNull TokenService tokenService,
      @NotNull ParentWindow parentWindow
  ) throws IOException {
    // A fresh random state is compared with the state in the answer, so an answer to another
    // request is rejected.
    final String state = generate(length);
    final String scope = credentials.scope != null ? credentials.scope.names : Scope.DEFAULT.names;
    // The page URL is built for the redirect URI that the service chooses, and it carries the
    // SHA-256 challenge instead of the verifier itself.
    final URI answer = tokenService.authorize(redirect -> credentials.server.resolve("oauth/authorize?" + form(
        "client_id", CLIENT_ID, "redirect_uri", redirect.toString(), "response_type", "code", "state", state,
        "scope", scope, "code_challenge", challenge(verifier), "code_challenge_method", "S256")));
    final Map<String, String> parameters = parseForm(answer.getRawQuery());
    // The error parameter is checked first, so a refusal reports GitLab's description instead of a
    // state mismatch.
    if (parameters.get("error") != null) {
      throw new IOException("GitLab refused the access: " + parameters.getOrDefault("error_description", parameters.get("error")));
    }
    if (!state.equals(parameters.get("state")) || parameters.get("code") == null) {
      throw new IOException("GitLab's answer does not belong to this sign-in.");
    }
    // Cutting off the query gives back the redirect URI sent to the authorize page; the state
    // check above guarantees that the answer had a query, and so a question mark.
    final String redirect = answer.toString().substring(0, answer.toString().indexOf('?'));
    // In PKCE the token endpoint gets the code together with the original verifier, which it
    // checks against the earlier challenge.
    final JsonObject token = send(HttpRequest.newBuilder(credentials.server.resolve("oauth/token"))
        .timeout(TIMEOUT)
        .header("Content-Type", "application/x-www-form-urlencoded")
        .header("Accept", "application/json")
        .POST(HttpRequest.BodyPublishers.ofString(form("grant_type", "authorization_code", "code", parameters.get("code"),
            "redirect_uri", redirect, "client_id", CLIENT_ID, "code_verifier", verifier)))
        .build());
    final String accessToken = string(token, "access_token");
    if (accessToken == null) {
      throw new IOException("GitLab's answer holds no token.");
    }
    // The new credentials keep the server and the scope, and are marked OAuth, so get sends them
    // as a Bearer token.
    return new Credentials(credentials.server, accessToken, true, credentials.scope);
  }

  @NotNull
  private static JsonObject send(@NotNull HttpRequest request) throws IOException {
    final HttpResponse<String> response;
    try {
      response = HTTP.send(request, HttpResponse.BodyHandlers.ofString());
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new IOException("The request to " + request.uri() + " was given up.", e);
    }
    JsonObject json;
    try {
      // A body that is not a JSON object, or not JSON at all, becomes an empty object, so the
      // message lookups below yield null.
      final JsonElement element = JsonParser.parseString(response.body());
      json = element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    } catch (JsonParseException e) {
      json = new JsonObject();
    }
    // A 401 gets its own wording, using GitLab's message or else the plain status text.
    if (response.statusCode() == 401) {
      throw new IOException("GitLab refused the token (" + firstNonNull(string(json, "message"), "401 Unauthorized") + ").");
    }
    if (response.statusCode() / 100 != 2) {
      // For other non-2xx codes, the detail is the first present of message, error_description and
      // error.
      throw new IOException("GitLab answered " + response.statusCode() + " to " + request.uri() + ": "
          + firstNonNull(string(json, "message"), firstNonNull(string(json, "error_description"), string(json, "error"))));
    }
    return json;
  }

  @Nullable
  static String string(@NotNull JsonObject json, @NotNull String name) {
    final JsonElement element = json.get(name);
    // Missing members, JSON null, objects and arrays give null; numbers and booleans give their
    // text.
    return element == null || !element.isJsonPrimitive() ? null : element.getAsString();
  }

  @Nullable
  private static String firstNonNull(@Nullable String first, @Nullable String second) {
    return first != null ? first : second;
  }

  @NotNull
  private static String challenge(@NotNull String verifier) {
    try {
      // The verifier is hashed as ASCII; the 32-byte digest in URL-safe Base64 without padding is
      // 43 characters, the S256 challenge.
      final byte[] hash = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
      return Base64.getUrlEncoder().withoutPadding().encodeToString(hash);
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }

  @NotNull
  private static String form(@NotNull String... namesAndValues) {
    final StringBuilder text = new StringBuilder();
    // Arguments alternate name and value, and only values are URL-encoded; for example, form("a",
    // "x y") gives a=x+y.
    for (int i = 0; i < namesAndValues.length; i += 2) {
      text.append(i == 0 ? "" : "&").append(namesAndValues[i]).append('=')
          .append(URLEncoder.encode(namesAndValues[i + 1], StandardCharsets.UTF_8));
    }
    return text.toString();
  }

  @NotNull
  private static Map<String, String> parseForm(@Nullable String text) {
    final Map<String, String> values = new HashMap<>();
    if (text != null) {
      for (String pair : text.split("&")) {
        final int equals = pair.indexOf('=');
        // Pairs without '=' or with an empty name are skipped, a repeated name keeps its last
        // value, and only values are decoded; for example, code=a%2Fb&flag gives code mapped to
        // a/b.
        if (equals > 0) {
          values.put(pair.substring(0, equals), java.net.URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
        }
      }
    }
    return values;
  }
}
