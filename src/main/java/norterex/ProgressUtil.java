package norterex;

import java.util.function.Consumer;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * Reports from background work to the user.
 */
public final class ProgressUtil {
  private ProgressUtil() {
  }

  /**
   * @return a receiver of problems that shows each as a warning over the window
   */
  @NotNull
  public static Consumer<String> wrap(@NotNull ParentWindow parentWindow) {
    return message -> {
      final Shell shell = parentWindow.getShell();
      if (!shell.isDisposed()) {
        shell.getDisplay().asyncExec(() -> {
          if (!shell.isDisposed()) {
            MessageDialogs.showWarning("sgHostingNoAccount", "Hosting Accounts", message, null, false, parentWindow);
          }
        });
      }
    };
  }
}
