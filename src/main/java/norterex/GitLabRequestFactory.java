/*
 * Holds one TokenOperation, account, remote path and callbacks so each createRequest needs only a
 * URL; createFetchOperation calls it first for the remote and then for the response URL.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class GitLabRequestFactory implements RequestFactory {
  final TokenOperation session;
  final Account account;
  final String remotePath;
  final Callbacks callback;

  GitLabRequestFactory(
      final AbstractGitLabProvider provider,
      TokenOperation session,
      Account account,
      String remotePath,
      Callbacks callback) {
    this.session = session;
    this.account = account;
    this.remotePath = remotePath;
    this.callback = callback;
  }

  @Override
  public FetchResult createRequest(@NotNull RemoteUrl remote) {
    return new FetchResult(remote, session, account, remotePath, this, callback);
  }
}
