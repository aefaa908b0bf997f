/*
 * Shared base for the GitLab hosting providers: subclasses supply the host key, display name, URL
 * matching and settings panel, and this class builds accounts, repository refs, handlers and fetch
 * operations stamped with that host key. Fetching runs through createFetchOperation, which looks
 * up the account, resolves the remote URL, builds a TokenOperation via createTaskFor and sends two
 * requests through a GitLabRequestFactory, the second to the URL the first returned.
 * runBackgroundTask follows the same createTaskFor path but passes no sign-in callback. The four
 * constructor fields are read by these paths and by the subclass settings panels.
 */
package norterex;

import java.io.IOException;
import java.util.Collection;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.Executor;

import com.syntevo.norterex.Icons;
import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * <p>
 * A GitLab repos provider factory implementation.
 * </p>
 *
 * @see GitLabSelfHosted
 */
public abstract class AbstractGitLabProvider implements HostingProvider {
  /**
   * Used only to log the IOException of the follow-up request in createFetchOperation.
   */
  private static final ActionLog log = Resources.getLogger("norterex.gitlab");

  private final SyncContext context;
  final ServiceFactory serviceFactory;
  private final Settings settings;
  final AccountStore accountStore;

  @NotNull
  protected abstract SettingsPanel createPanel(
      @Nullable SettingsParent parent,
      ServiceFactory serviceFactory,
      SyncContext context,
      Settings settings,
      @NotNull Executor executor,
      @NotNull ParentWindow parentWindow
  );

  /**
   * Returns false at the first character isTokenChar rejects: "ab-1.x" passes, "ab c" fails at the
   * space. A zero-length token returns true because the loop body never runs, and a null token
   * throws at token.length().
   */
  public static boolean isValidToken(final String token) {
    for (int i = 0; i < token.length(); i++) {
      if (!isTokenChar(token.charAt(i))) {
        return false;
      }
    }
    return true;
  }

  protected AbstractGitLabProvider(
      @NotNull SyncContext context,
      @NotNull ServiceFactory serviceFactory,
      @NotNull Settings settings,
      AccountStore accountStore
  ) {
    this.context = context;
    this.serviceFactory = serviceFactory;
    this.settings = settings;
    this.accountStore = accountStore;
  }

  @NotNull
  public String getNameFor(@NotNull final Account account) {
    return getName(false);
  }

  @Override
  @NotNull
  public FetchHandlerFactory createHandler(
      @NotNull final Executor executor,
      @NotNull ParentWindow parentWindow
  ) {
    return new GitLabHandler(this, parentWindow);
  }

  @Override
  @NotNull
  public SettingsPanel createSettingsPanel(
      @Nullable SettingsParent parent,
      @NotNull Collection<SettingsPanel> panelCollection,
      @NotNull Executor executor,
      @NotNull ParentWindow parentWindow
  ) {
    return createPanel(parent, serviceFactory, context, settings, executor, parentWindow);
  }

  @Nullable
  public RepositoryFetch createOperation(
      @NotNull RepoRefImpl repoRef,
      @NotNull RepositoryLocation location,
      @NotNull SignInListener signInListener,
      @NotNull Callbacks callbacks,
      @NotNull Executor executor
  ) {
    // The fetch operation is a lambda, so nothing is fetched here; work starts only when the
    // returned RepositoryFetchImpl invokes it.
    FetchOperation task = createFetchOperation(location, repoRef, signInListener, callbacks, executor);

    return new RepositoryFetchImpl(repoRef, task);
  }

  public void runBackgroundTask(
      @NotNull Account account,
      @NotNull BackgroundWorker worker,
      @NotNull Executor executor,
      @NotNull ParentWindow parentWindow
  ) throws IOException, DiffException {
    UiServices.refresh();

    // Unlike the fetch path, no sign-in callback is given; the credentials come from resolving the
    // account against serviceFactory.
    TokenOperation tokenOperation = createTaskFor(account, UrlResolver.resolve(account, serviceFactory), null, accountStore, parentWindow);

    OperationRunner runner = new OperationRunner(tokenOperation);
    // The handle is stored on the account before start(), so it is already set once the runner
    // begins.
    account.setRunner(runner.getHandle());
    runner.start();
  }

  /**
   * Joins the URL's display form and the path with one slash only when both exist, and an empty
   * path counts as missing. E.g. display "host/group" with path "proj" gives "host/group/proj"; an
   * empty path gives just "host/group", with no trailing slash.
   */
  public void appendLocation(@NotNull RepoRefImpl repoRef, @NotNull UrlBuilder builder) {
    final RepositoryUrl repositoryUrl = repoRef.getUrl();
    final String path = NullableStrings.emptyToNull(repoRef.getPath());

    if (repositoryUrl != null) {
      builder.append(repositoryUrl.getDisplayString(false));
    }

    if (repositoryUrl != null && path != null) {
      builder.append("/");
    }

    if (path != null) {
      builder.append(path);
    }
  }

  @Override
  @NotNull
  public Account createAccount(@NotNull Object id, @NotNull UUID remoteId, @NotNull AccountData data) {
    // The host key comes from the subclass, so gitlab.com and self-hosted accounts carry different
    // hosts.
    return new Account(id, remoteId, getHost(), data);
  }

  @Override
  @NotNull
  public RepoRef createRepositoryRef(@NotNull UUID id, @NotNull RepositoryLocation repositoryLocation) {
    return new RepoRefImpl(id, null, repositoryLocation, getHost());
  }

  @Override
  @NotNull
  public RepoRef createRepositoryRefFor(@NotNull final ConfigNode repositoryNode, @NotNull final RepositoryLocation repositoryLocation) {
    return new RepoRefImpl(RepoRef.idOf(repositoryNode), repositoryNode, repositoryLocation, getHost());
  }

  public boolean isSameAccount(@NotNull AccountKey a1, @NotNull AccountKey a2) {
    // Both id and host must match, so equal ids under the gitlab.com and self-hosted providers are
    // different accounts; Objects.equals treats two nulls as equal.
    return Objects.equals(a1.getId(), a2.getId()) && Objects.equals(AccountKey.host(a1), AccountKey.host(a2));
  }

  @NotNull
  public FetchOperation createFetchOperation(
      @NotNull RepositoryLocation location,
      @NotNull RepoRefImpl repoRef,
      @NotNull SignInListener signInListener,
      Callbacks callbacks,
      @NotNull Executor executor
  ) {
    // The lambda does all its work when called with a URL and window. No account, or no resolved
    // remote or account path, gives (null, false); a first request without a response URL gives
    // (null, true); otherwise the follow-up request's value gives (value, true), or (null, false)
    // if it throws IOException.
    return (url, parentWindow) -> {
      final Account account = repoRef.lookupAccount(location, ProgressUtil.wrap(parentWindow));
      if (account == null) {
        return new FetchOutcome(null, false);
      }

      final RemoteUrl remote = UrlResolver.resolve(url, account.getRemoteId(), false);
      final String repositoryId = account.getPath();
      if (remote == null || repositoryId == null) {
        return new FetchOutcome(null, false);
      }

      TokenOperation tokenOperation = createTaskFor(account, UrlResolver.resolve(account, serviceFactory), () -> signInListener.run(repoRef, account), accountStore, parentWindow);

      RequestFactory requestFactory = new GitLabRequestFactory(this, tokenOperation, account, repositoryId, callbacks);
      // The first request's result serves only to supply the URL for the second request; its own
      // value is not returned.
      FetchResult request = requestFactory.createRequest(remote);
      RemoteUrl responseUrl = request.getResult().getResponse();
      if (responseUrl == null) {
        return new FetchOutcome(null, true);
      }

      try {
        // The try covers the follow-up request and reading its value; an IOException there is
        // logged and reported as (null, false).
        FetchResult req = requestFactory.createRequest(responseUrl);

        return new FetchOutcome(req.getResult().getValue(), true);
      } catch (IOException e) {
        log.error(e.getMessage(), e);

        return new FetchOutcome(null, false);
      }
    };
  }

  @Override
  @Nullable
  public Image getIcon() {
    return Icons.getGitLabIcon();
  }

  @NotNull
  private TokenOperation createTaskFor(
      @NotNull Account account,
      @NotNull Credentials credentials,
      @Nullable Runnable onSignedIn,
      @NotNull AccountStore accountStore,
      @NotNull ParentWindow parentWindow
  ) throws DiffException {

    // A fresh TokenServiceImpl per call, shared by the context factory and the TokenOperation so
    // both work through the same service.
    TokenServiceImpl tokenService = new TokenServiceImpl(context, parentWindow);
    OperationContextFactory contextFactory = TokenOperation.createContext(account, settings, serviceFactory, tokenService, parentWindow, onSignedIn);

    return new TokenOperation(credentials, contextFactory, tokenService, settings, accountStore, parentWindow, null);
  }

  /**
   * Accepts a character inside the '0'–'9', 'A'–'Z' or 'a'–'z' bounds given to RangeUtil.inRange,
   * or one of '.', '-' and '_'.
   */
  private static boolean isTokenChar(char c) {
    return RangeUtil.inRange('0', c, '9') ||
        RangeUtil.inRange('A', c, 'Z') ||
        RangeUtil.inRange('a', c, 'z') ||
        c == '.' || "-_".indexOf(c) >= 0;
  }
}
