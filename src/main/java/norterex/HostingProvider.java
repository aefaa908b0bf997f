package norterex;

import java.io.IOException;
import java.util.Collection;
import java.util.UUID;
import java.util.concurrent.Executor;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A service that hosts Git repositories (GitLab, a self-hosted GitLab), with its accounts.
 */
public interface HostingProvider {
  /** @return the provider's id, stored with its accounts */
  @NotNull
  String getHost();

  @NotNull
  String getName(boolean forShortId);

  boolean matchesUrl(@NotNull RepositoryUrl url);

  boolean isSelfHosted();

  @NotNull
  FetchHandlerFactory createHandler(@NotNull Executor executor, @NotNull ParentWindow parentWindow);

  @NotNull
  SettingsPanel createSettingsPanel(@Nullable SettingsParent parent, @NotNull Collection<SettingsPanel> panelCollection, @NotNull Executor executor, @NotNull ParentWindow parentWindow);

  @NotNull
  Account createAccount(@NotNull Object id, @NotNull UUID remoteId, @NotNull AccountData data);

  @NotNull
  RepoRef createRepositoryRef(@NotNull UUID id, @NotNull RepositoryLocation repositoryLocation);

  @NotNull
  RepoRef createRepositoryRefFor(@NotNull ConfigNode repositoryNode, @NotNull RepositoryLocation repositoryLocation);

  /** Checks the account's token against the server in the background; the account keeps the handle. */
  void runBackgroundTask(@NotNull Account account, @NotNull BackgroundWorker context, @NotNull Executor executor, @NotNull ParentWindow parentWindow) throws IOException, DiffException;

  @Nullable
  Image getIcon();
}
