/*
 * Runs a secret-for-token exchange on the given executor and delivers the result on the UI thread.
 * start wraps the generator and the exchange in one task, then submits a second runnable that
 * waits for that task up to the mode's timeout. A token goes to the receiver, while a timeout or a
 * failure becomes an error dialog. All UI work passes through onUiThread, which drops it once the
 * parent shell is disposed.
 */
package norterex;

import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;
import java.util.function.IntFunction;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * Generates a token in the background: makes a secret of {@link #LENGTH} characters, exchanges it
 * for a token, and hands the token to the receiver on the UI thread; failures are shown.
 */
public final class TokenGenerateOperation {
  /**
   * Length of the generated secret; the exchange is passed the same number.
   */
  private static final int LENGTH = 64;

  /** Exchanges the secret for a token. */
  public interface Exchange {
    @NotNull
    String run(@NotNull String secret, int length) throws IOException;
  }

  private final IntFunction<String> generator;
  private final Exchange exchange;
  private final Consumer<String> receiver;
  private final Executor executor;
  private final String label;
  private final ParentWindow parentWindow;

  public TokenGenerateOperation(
      @NotNull IntFunction<String> generator,
      @NotNull Exchange exchange,
      @NotNull Consumer<String> receiver,
      @NotNull Executor executor,
      @NotNull String label,
      @NotNull ParentWindow parentWindow
  ) {
    this.generator = generator;
    this.exchange = exchange;
    this.receiver = receiver;
    this.executor = executor;
    this.label = label;
    this.parentWindow = parentWindow;
  }

  public void start(@NotNull Mode mode) {
    final FutureTask<String> task = new FutureTask<>(() -> exchange.run(generator.apply(LENGTH), LENGTH));
    executor.execute(task);
    executor.execute(() -> {
      try {
        // This wait blocks the second executor task, not the caller of start.
        final String token = task.get(mode.timeout.toMillis(), TimeUnit.MILLISECONDS);
        onUiThread(() -> receiver.accept(token));
      } catch (TimeoutException e) {
        // Cancelling with interruption stops the exchange, so it does not keep running after the
        // timeout has been reported.
        task.cancel(true);
        report(label + " did not answer in time.");
      } catch (ExecutionException e) {
        // The message of the exception thrown by the generator or the exchange becomes the
        // dialog's details.
        report(e.getCause().getMessage());
      } catch (InterruptedException e) {
        task.cancel(true);
        Thread.currentThread().interrupt();
      }
    });
  }

  private void report(@NotNull String details) {
    onUiThread(() -> MessageDialogs.showError("sgTokenGenerateFailed", label, "The token could not be generated.", details, false, parentWindow));
  }

  private void onUiThread(@NotNull Runnable runnable) {
    final Shell shell = parentWindow.getShell();
    if (!shell.isDisposed()) {
      shell.getDisplay().asyncExec(() -> {
        // Checked again because the shell may be disposed between queueing and running.
        if (!shell.isDisposed()) {
          runnable.run();
        }
      });
    }
  }
}
