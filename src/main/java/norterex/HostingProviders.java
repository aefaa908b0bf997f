package norterex;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The registered hosting providers with the accounts, and which of them hosts each remote of a
 * repository.
 */
public final class HostingProviders {
  private static final ActionLog log = Resources.getLogger("norterex.hosting");

  private final List<HostingProvider> providers;
  private final AccountStore accounts;

  HostingProviders(@NotNull List<HostingProvider> providers, @NotNull AccountStore accounts) {
    this.providers = List.copyOf(providers);
    this.accounts = accounts;
  }

  /**
   * Registers gitlab.com and the self-hosted GitLab with the accounts of the settings folder.
   */
  @NotNull
  static HostingProviders register(@NotNull Display display, @NotNull Settings settings) {
    final AccountStore accounts = new AccountStore(settings);
    final SyncContext context = new SyncContext(display);
    final ServiceFactory services = new ServiceFactory();
    return new HostingProviders(List.of(GitLabDotCom.create(context, services, settings, accounts),
        GitLabSelfHosted.create(context, services, settings, accounts)), accounts);
  }

  @NotNull
  public List<HostingProvider> getProviders() {
    return providers;
  }

  @NotNull
  public AccountStore getAccounts() {
    return accounts;
  }

  /**
   * @return the provider that hosts the URL: one that recognizes it, else the self-hosted one with
   * an account on the URL's server
   */
  @Nullable
  public HostingProvider find(@NotNull RepositoryUrl url) {
    for (HostingProvider provider : providers) {
      if (provider.matchesUrl(url)) {
        return provider;
      }
    }
    final String host = url.getHost(true);
    for (Account account : accounts.getAccounts()) {
      final String server = account.getServer();
      if (host != null && server != null && host.equals(RepositoryUrl.parse(server).getHost(true))) {
        return forAccount(account);
      }
    }
    return null;
  }

  @Nullable
  public HostingProvider forAccount(@NotNull AccountKey account) {
    for (HostingProvider provider : providers) {
      if (provider.getHost().equals(AccountKey.host(account))) {
        return provider;
      }
    }
    return null;
  }

  /**
   * @return the URL of each remote of the repository that a provider hosts, with the provider
   */
  @NotNull
  public Map<String, Map.Entry<String, HostingProvider>> match(@NotNull File repository) {
    final Map<String, Map.Entry<String, HostingProvider>> matches = new LinkedHashMap<>();
    try {
      final byte[] output = GitCli.tryRun(repository, "config", "--get-regexp", "^remote\\..*\\.url$");
      for (String line : output == null ? new String[0] : new String(output, StandardCharsets.UTF_8).split("\n")) {
        final int space = line.indexOf(' ');
        if (space > 0) {
          final String remote = line.substring("remote.".length(), space - ".url".length());
          final String url = line.substring(space + 1);
          final HostingProvider provider = find(RepositoryUrl.parse(url));
          if (provider != null) {
            matches.put(remote, Map.entry(url, provider));
            log.info("Remote " + remote + " (" + url + ") is hosted by " + provider.getName(false));
          }
        }
      }
    } catch (DiffException e) {
      log.error("Can't read the remotes of " + repository, e);
    }
    return matches;
  }

  /**
   * Fetches each remote of the repository that a provider hosts, through the provider's fetch
   * handler, in the background; failures are shown over the window.
   */
  public void fetch(@NotNull File repository, @NotNull Executor executor, @NotNull ParentWindow window) {
    final Map<String, Map.Entry<String, HostingProvider>> matches = match(repository);
    if (matches.isEmpty()) {
      MessageDialogs.showWarning("sgHostingNoRemote", "Fetch", "No remote of this repository is at a hosting provider.", null, false, window);
    }
    matches.forEach((remote, match) -> executor.execute(() -> {
      try {
        match.getValue().createHandler(executor, window).fetch(repository, remote, match.getKey());
      } catch (IOException | DiffException e) {
        final Shell shell = window.getShell();
        shell.getDisplay().asyncExec(() -> {
          if (!shell.isDisposed()) {
            MessageDialogs.showError("sgHostingFetchFailed", "Fetch", "Fetching " + remote + " failed.", e.getMessage(), false, window);
          }
        });
      }
    }));
  }
}
