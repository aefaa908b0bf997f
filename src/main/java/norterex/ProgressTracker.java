/*
 * Tracks which ids are still running or have failed and turns that into a CiState: it stays
 * IN_PROGRESS until finished is set and no id is pending, then becomes FAILED if hasErrors is set
 * or any id failed, else COMPLETED. Null ids are ignored, and restarting an id clears its earlier
 * failure.
 */
package norterex;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ProgressTracker {
  @NotNull final String key;
  @NotNull private final Set<String> pending = new HashSet<>();
  @NotNull private final Set<String> failedIds = new HashSet<>();
  @NotNull CiState state = CiState.IN_PROGRESS;
  boolean finished;
  boolean hasErrors;

  ProgressTracker(@NotNull String key) {
    this.key = key;
  }

  final void markStarted(@Nullable String id) {
    if (id != null) {
      this.pending.add(id);
      this.failedIds.remove(id);
    }
  }

  final void markFinished(@Nullable String id, boolean failed) {
    if (id != null) {
      this.pending.remove(id);
      if (failed) {
        this.failedIds.add(id);
      }
      else {
        this.failedIds.remove(id);
      }
    }
  }

  @NotNull
  final CiState computeState() {
    if (this.finished && this.pending.isEmpty()) {
      if (this.hasErrors || !this.failedIds.isEmpty()) {
        return CiState.FAILED;
      }
      return CiState.COMPLETED;
    }
    return CiState.IN_PROGRESS;
  }
}
