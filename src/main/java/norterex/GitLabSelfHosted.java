/*
 * Provider for self-hosted GitLab instances, built only through create. Its host key is a fixed
 * label rather than a server name, and matchesUrl never claims a URL, so URL matching never
 * selects this provider.
 */
package norterex;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * <p>
 * A “self hosted” GitLab provider factory implementation.
 * </p>
 *
 * @see GitLabDotCom
 */
public final class GitLabSelfHosted extends AbstractGitLabProvider {

  public static AbstractGitLabProvider create(
      @NotNull SyncContext context,
      @NotNull ServiceFactory serviceFactory,
      @NotNull Settings settings,
      @NotNull AccountStore accountStore
  ) {
    return new GitLabSelfHosted(
        context,
        serviceFactory,
        settings,
        accountStore
    );
  }

  private GitLabSelfHosted(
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
    // Differs from "gitlab.com", which keeps accounts of the two providers apart in isSameAccount.
    return "gitlab.selfHosted";
  }

  @Override
  @NotNull
  public String getName(boolean forShortId) {
    return "GitLab (Self Hosted)";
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
    // Unlike the gitlab.com page, this one receives the service factory but not the context,
    // executor or settings.
    return new GitLabSelfHostedSettingsPage(
        parent,
        serviceFactory,
        parentWindow
    );
  }

  @Override
  public boolean matchesUrl(@NotNull RepositoryUrl url) {
    return false;
  }

  @Override
  public boolean isSelfHosted() {
    return true;
  }
}
