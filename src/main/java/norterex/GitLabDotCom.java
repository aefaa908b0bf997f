/*
 * Provider for gitlab.com itself: it fixes the host key and display name, claims repository URLs
 * on gitlab.com or any of its subdomains, and opens GitLabSettingsPage for settings. Instances
 * come only from create, since the constructor is private.
 */
package norterex;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * <p>
 * A GitLab repos host factory implementation.
 * </p>
 *
 * @see GitLabSelfHosted
 */
public final class GitLabDotCom extends AbstractGitLabProvider {

  public static AbstractGitLabProvider create(
      @NotNull SyncContext context,
      @NotNull ServiceFactory serviceFactory,
      @NotNull Settings settings,
      @NotNull AccountStore accountStore
  ) {
    return new GitLabDotCom(
        context,
        serviceFactory,
        settings,
        accountStore
    );
  }

  private GitLabDotCom(
      @NotNull SyncContext context,
      @NotNull ServiceFactory serviceFactory,
      @NotNull Settings settings,
      @NotNull AccountStore accountStore
  ) {
    super(
        context,
        serviceFactory,
        settings,
        accountStore
    );
  }

  @Override
  @NotNull
  public String getHost() {
    // Host key the base class stamps on accounts and repository refs.
    return "gitlab.com";
  }

  @Override
  @NotNull
  public String getName(boolean forShortId) {
    return "GitLab";
  }

  @NotNull
  @Override
  protected SettingsPanel createPanel(
      @Nullable SettingsParent parent,
      ServiceFactory serviceFactory,
      SyncContext context,
      Settings settings,
      @NotNull Executor executor,
      @NotNull ParentWindow parentWindow
  ) {
    return new GitLabSettingsPage(
        parent,
        context,
        executor,
        settings,
        parentWindow
    );
  }

  @Override
  public boolean matchesUrl(@NotNull RepositoryUrl url) {
    final String hostName = url.getHost(true);
    if (hostName == null) {
      return false;
    }
    final String host = hostName.toLowerCase();
    return host.equals("gitlab.com") || host.endsWith(".gitlab.com");
  }

  @Override
  public boolean isSelfHosted() {
    return false;
  }
}
