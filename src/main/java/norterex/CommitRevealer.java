/*
 * Resolves a commit id through a read-mode repository handle on the executor's thread. It passes
 * the found object to the RevealCallback through UiServices.asyncExec, and sends any
 * DiffException, including the one thrown for an unknown id, to ErrorReporter.
 */
package norterex;

import java.nio.file.Path;
import java.util.concurrent.Executor;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Looks up an entry by ID on a background thread and passes it to the given callback on the UI thread.
 */
final class CommitRevealer {
  @NotNull
  private final RepositoryFactory repositoryFactory;
  @NotNull
  private final Path repositoryPath;
  @NotNull
  private final Executor executor;
  @NotNull
  private final ParentWindow window;
  @NotNull
  private final RevealCallback revealer;
  @NotNull
  private final Control control;

  CommitRevealer(@NotNull RepositoryFactory repositoryFactory, @NotNull Path repositoryPath, @NotNull Executor executor, @NotNull ParentWindow window, @NotNull RevealCallback revealer, @NotNull Control control) {
    this.repositoryFactory = repositoryFactory;
    // Normalized once here, so every load opens the same path.
    this.repositoryPath = repositoryPath.normalize();
    this.executor = executor;
    this.window = window;
    this.revealer = revealer;
    this.control = control;
  }

  void loadAndReveal(@NotNull String id) {
    // All repository work runs on the executor, never on the caller's thread.
    this.executor.execute(() -> {
      try {
        RepositoryHandle reader = this.repositoryFactory.create(this.repositoryPath, OpenMode.READ);

        try {
          reader.open();
          RepositoryObject entry = reader.resolve(id);
          if (entry == null) {
            throw new DiffException("The commit " + id + " was not found.");
          }
          // Only the reveal is scheduled here; it may run after the finally block below has closed
          // the reader.
          UiServices.asyncExec(() -> {
            this.revealer.reveal(entry);
          }, this.control);
        } finally {
          // Runs whether resolve succeeds or throws, so the handle is closed on every path once it
          // has been created.
          reader.close();
        }

      } catch (DiffException ex) {
        // Reports both a failed lookup and the not-found case thrown above, against the parent
        // window.
        ErrorReporter.report(ex, false, this.window);
      }
    });
  }
}
