package norterex;

import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.NotNull;

/**
 * Runs a token check on a thread of its own; the handle completes with the user name found, or
 * with the error.
 */
public final class OperationRunner {
  private final TokenOperation operation;
  private final CompletableFuture<String> handle = new CompletableFuture<>();

  public OperationRunner(@NotNull TokenOperation operation) {
    this.operation = operation;
  }

  @NotNull
  public CompletableFuture<String> getHandle() {
    return handle;
  }

  public void start() {
    Thread.ofPlatform().daemon().name("norterex-token-check").start(() -> {
      try {
        handle.complete(operation.call());
      } catch (Exception e) {
        handle.completeExceptionally(e);
      }
    });
  }
}
