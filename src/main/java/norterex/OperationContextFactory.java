package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The account that a {@link TokenOperation} signs in with, and what runs once the server has
 * accepted its token.
 */
public final class OperationContextFactory {
  private final Account account;
  @Nullable private Runnable onSignedIn;

  OperationContextFactory(@NotNull Account account, @Nullable Runnable onSignedIn) {
    this.account = account;
    this.onSignedIn = onSignedIn;
  }

  @NotNull
  Account getAccount() {
    return account;
  }

  void signedIn() {
    final Runnable runnable;
    synchronized (this) {
      runnable = onSignedIn;
      onSignedIn = null;
    }
    if (runnable != null) {
      runnable.run();
    }
  }
}
