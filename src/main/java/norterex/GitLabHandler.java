package norterex;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

/**
 * Fetches a remote that a GitLab provider hosts: the repository query finds the project with the
 * account and gives its clone URL, then {@code git fetch} takes it, with the account's token over
 * HTTP(S) or with the user's SSH keys when the account uses SSH.
 */
final class GitLabHandler implements FetchHandlerFactory {
  private static final ActionLog log = Resources.getLogger("norterex.gitlab");

  private final AbstractGitLabProvider provider;
  private final ParentWindow parentWindow;

  GitLabHandler(@NotNull AbstractGitLabProvider provider, @NotNull ParentWindow parentWindow) {
    this.provider = provider;
    this.parentWindow = parentWindow;
  }

  @Override
  public void fetch(@NotNull File repository, @NotNull String remote, @NotNull String url) throws IOException, DiffException {
    final RepositoryLocation location = new RepositoryLocation(provider.accountStore, RepositoryUrl.parse(url));
    final RepoRefImpl repoRef = (RepoRefImpl) provider.createRepositoryRef(UUID.randomUUID(), location);
    final UrlBuilder where = new UrlBuilder();
    provider.appendLocation(repoRef, where);

    final Account[] signedIn = new Account[1];
    final RepositoryFetch query = Checks.notNull(provider.createOperation(repoRef, location, (ref, account) -> signedIn[0] = account,
        request -> log.info("GitLab request " + request.uri() + " for " + where), Runnable::run));
    final FetchOutcome outcome = query.run(parentWindow);
    if (!outcome.success()) {
      throw new IOException(provider.getName(false) + " has no project at " + where + " that an account can reach.");
    }

    final String source = outcome.value() != null ? outcome.value() : url;
    final Credentials credentials = UrlResolver.resolve(Checks.notNull(signedIn[0]), provider.serviceFactory);
    final ProcessBuilder builder = new ProcessBuilder("git", "fetch", source, "+refs/heads/*:refs/remotes/" + remote + "/*")
        .directory(repository).redirectErrorStream(true);
    builder.environment().put("GIT_TERMINAL_PROMPT", "0");
    if (source.startsWith("http") && credentials.value != null) {
      // the token goes to git through its environment, where other users' processes can't read it
      final String basic = Base64.getEncoder().encodeToString(("oauth2:" + credentials.value).getBytes(StandardCharsets.UTF_8));
      builder.environment().put("GIT_CONFIG_COUNT", "1");
      builder.environment().put("GIT_CONFIG_KEY_0", "http.extraHeader");
      builder.environment().put("GIT_CONFIG_VALUE_0", "Authorization: Basic " + basic);
    }
    final Process process = builder.start();
    final String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    try {
      if (process.waitFor() != 0) {
        throw new IOException("git fetch from " + where + " failed: " + output.strip());
      }
    } catch (InterruptedException e) {
      process.destroy();
      Thread.currentThread().interrupt();
      throw new IOException("git fetch from " + where + " was given up.", e);
    }
    log.info("Fetched " + remote + " from " + source);
  }
}
