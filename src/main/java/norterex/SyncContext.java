/*
 * Posts runnables to the display's event queue, to be run later on the UI thread, and drops them
 * once the display is disposed.
 */
package norterex;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * Hands work to the UI thread.
 */
public final class SyncContext {
  private final Display display;

  public SyncContext(@NotNull Display display) {
    this.display = display;
  }

  public void asyncExec(@NotNull Runnable runnable) {
    if (!display.isDisposed()) {
      display.asyncExec(runnable);
    }
  }
}
