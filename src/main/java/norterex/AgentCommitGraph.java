/*
 * Holds the selected agent commit and builds graph models around it, pairing an unlimited commit
 * filter with a compressor that keeps a configurable count of head commits and a marker for the
 * selection.
 */
package norterex;

import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AgentCommitGraph {

  private static final com.syntevo.q.core.prop.IntProperty headCommitsProp = new HeadCommitsProp();
  @Nullable
  private CommitId selectedItem;

  /**
   * Returns false and keeps the state when the id equals the current one, including null after
   * null, so callers only redraw on a real change.
   */
  public boolean setSelectedItem(@Nullable CommitId item) {
    if (Objects.equals(selectedItem, item)) {
      return false;
    }
    selectedItem = item;
    return true;
  }

  @NotNull
  public GraphModel createView(@Nullable GraphCommit commit, @Nullable CommitBlock commitBlock, boolean hasNextBlock, @NotNull Set<?> refKinds) {
    CommitFilters filter = CommitFilters.create(hasNextBlock,
                                               refKinds,
                                     new CommitLimit(Integer.MAX_VALUE, CommitFilters.defaultOptions()));
    return GraphModel.create(commit, commitBlock, new HeadCommitCompressor(selectedItem, headCommitsProp.getValue(), filter), new AgentCommitMarker(selectedItem));
  }
}
