/*
 * Keeps a merged transcript view in step with repeated snapshots of one session, appending only
 * new items instead of rebuilding each time. reset rebuilds the TranscriptBuilder from a whole
 * snapshot; update appends items whose timestamps pass the last one seen, and falls back to reset
 * when the session changes or the earlier items no longer line up. snapshot merges the base view
 * with the builder's entries only when something changed. reset or update must run before
 * snapshot, which otherwise has no view to return.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class IncrementalTranscriptBuilder {
  @NotNull
  private final ResultConverter converter;

  @Nullable
  private TranscriptBuilder builder;

  @Nullable
  private TranscriptRecord currentRecord;

  @Nullable
  private TranscriptView cachedView;

  /**
   * Starts with an empty session id, so the first update with a different id goes through reset.
   */
  @NotNull
  private TranscriptView currentView = new TranscriptView("", List.of(), false);

  private boolean dirty;

  /**
   * Timestamp of the last item added; the minimum value makes every item count as new.
   */
  private long lastTimestamp = Long.MIN_VALUE;

  /**
   * Number of snapshot items already in the builder, used to check that the older items are
   * unchanged.
   */
  private int itemCount;

  public IncrementalTranscriptBuilder(@NotNull ResultConverter converter) {
    this.converter = converter;
  }

  public void reset(@NotNull TranscriptSnapshot snapshot) {
    this.currentView = snapshot.getBaseView();

    TranscriptBuilder newBuilder = new TranscriptBuilder(
      snapshot.getSessionId(),
      TranscriptOptions.DEFAULT
    );

    this.currentRecord = toRecord(snapshot);
    newBuilder.addRecord(this.currentRecord, true);

    for (TranscriptItem item : snapshot.getItems()) {
      newBuilder.addItem(snapshot.getOwner(), item);
    }
    this.itemCount = snapshot.getItems().size();
    this.lastTimestamp = snapshot.getItems().isEmpty() ? Long.MIN_VALUE
                                                       : snapshot.getItems().getLast().getTimestamp();

    this.builder = newBuilder;
    this.dirty = true;
  }

  public void update(@NotNull TranscriptSnapshot snapshot) {
    if (!this.currentView.getSessionId().equals(snapshot.getSessionId())) {
      reset(snapshot);
      return;
    }

    List<TranscriptItem> items = snapshot.getItems();
    int newStart = items.size();
    // Walks back over trailing items newer than lastTimestamp; e.g. lastTimestamp 20 with
    // timestamps 10, 20, 30, 40 gives newStart 2, so with itemCount 2 only the last two are
    // appended.
    while (newStart > 0 && items.get(newStart - 1).getTimestamp() > this.lastTimestamp) {
      newStart--;
    }

    // A different count of older items means items were removed or inserted, so appending is
    // abandoned for a full rebuild.
    if (newStart != this.itemCount) {
      reset(snapshot);
      return;
    }

    TranscriptBuilder currentBuilder = Checks.notNull(this.builder);

    TranscriptRecord record = toRecord(snapshot);
    // The header record is replaced only when its fields changed.
    if (!record.equals(this.currentRecord)) {
      currentBuilder.replaceRecord(record);
      this.currentRecord = record;
      this.dirty = true;
    }

    for (int i = newStart; i < items.size(); i++) {
      TranscriptItem item = items.get(i);
      currentBuilder.addItem(snapshot.getOwner(), item);
      this.lastTimestamp = item.getTimestamp();
      this.dirty = true;
    }
    this.itemCount = items.size();
  }

  @NotNull
  public TranscriptView snapshot() {
    if (this.dirty) {
      TranscriptView merged = TranscriptMerger.merge(
        this.currentView,
        Checks.notNull(this.builder).getEntries(),
        TranscriptOptions.DEFAULT
      );

      // An equal merge keeps the previously returned instance.
      if (!merged.equals(this.cachedView)) {
        this.cachedView = merged;
      }

      this.dirty = false;
    }
    return Checks.notNull(this.cachedView);
  }

  @NotNull
  private TranscriptRecord toRecord(@NotNull TranscriptSnapshot snapshot) {
    return new TranscriptRecord(
      snapshot.getOwner(),
      new TranscriptItemKey(snapshot.getTitle(), snapshot.getSubtitle(),
                            snapshot.getModel(), snapshot.getReasoningEffort(),
                            snapshot.getStartedAt(), snapshot.getFinishedAt()),
      snapshot.getModel(), snapshot.getServiceTier(), snapshot.getReasoningEffort(),
      snapshot.getAgentType(), snapshot.getStatus(), snapshot.getWorktree(),
      snapshot.getBranch(), snapshot.getErrorMessage(), this.converter.convert(snapshot.getAgentType()), true
    );
  }
}
