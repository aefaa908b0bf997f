package norterex;

import java.nio.file.Path;
import java.util.concurrent.Executor;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Looks up an entry by ID on a background thread and passes it to the given callback on the UI thread.
 */
final class SessionRevealer {
  @NotNull
  private final RepositoryFactory store;
  @NotNull
  private final Path sessionPath;
  @NotNull
  private final Executor executor;
  @NotNull
  private final ParentWindow errorHandler;
  @NotNull
  private final RevealCallback revealer;
  @NotNull
  private final Control control;

  SessionRevealer(@NotNull RepositoryFactory store, @NotNull Path sessionPath, @NotNull Executor executor, @NotNull ParentWindow error, @NotNull RevealCallback runnable, @NotNull Control parent) {
    this.store = store;
    this.sessionPath = sessionPath.normalize();
    this.executor = executor;
    this.errorHandler = error;
    this.revealer = runnable;
    this.control = parent;
  }

  void loadAndReveal(@NotNull String id) {
    this.executor.execute(() -> {
      try {
        RepositoryHandle reader = this.store.create(this.sessionPath, OpenMode.READ);

        try {
          reader.open();
          RepositoryObject entry = reader.resolve(id);
          if (entry == null) {
            throw new DiffException("The commit " + id + " was not found.");
          }
          Clipboard.asyncExec(() -> {
            this.revealer.reveal(entry);
          }, this.control);
        } finally {
          reader.close();
        }

      } catch (DiffException ex) {
        ErrorReporter.report(ex, false, this.errorHandler);
      }
    });
  }
}
