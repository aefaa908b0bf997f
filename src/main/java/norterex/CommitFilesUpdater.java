/*
 * Keeps the commit-files view in step with the commits selected in the graph. updateSelection
 * turns the selected nodes into one or two CommitFileSource values. It returns early when nothing
 * changed or the host already shows that pair, and otherwise calls applySelection. applySelection
 * stores the sources, prompt and graph, bumps version, and then either shows an empty list or
 * schedules a CommitFilesLoadTask on the debouncer. updateSelection and setSelection assert the UI
 * thread.
 */
package norterex;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class CommitFilesUpdater {
  static final ActionLog LOGGER = Resources.getLogger("norterex.std.commit.files.updater");
  
  final CommitFilesHost host;
  
  @NotNull
  final CommitFilesView view;
  
  /**
   * Runs load tasks through the session worker. Its busy callback always passes a false busy state
   * to the host, but sets busy only when the host is not already showing the current prompt and
   * sources.
   */
  private final Debouncer debouncer;
  
  @NotNull
  private final NorteRexSession session;
  
  @NotNull
  private final ViewSettings settings;
  
  private final CommitFilesStateListener stateListener;
  
  @Nullable
  private CommitFileSource primary;

  @Nullable
  private CommitFileSource secondary;

  /**
   * Last file count; applySelection keeps the old value when given null.
   */
  int count;
  
  @NotNull
  private List<CommitInfo> selection;
  
  @Nullable
  private AgentPrompt target;
  
  @Nullable
  private CommitGraph snapshot;
  
  /**
   * Handed to each load task and consulted by PendingLoad.isStale for a single commit; cleared
   * when nothing can be loaded and by reset.
   */
  @Nullable
  PendingLoad pending;
  
  /**
   * Incremented by each new load, by reset and by adopting an already displayed pair. Each task
   * receives the value current at scheduling, so any later increment leaves earlier tasks holding
   * an outdated number.
   */
  long version;
  
  public CommitFilesUpdater(@NotNull CommitFilesHost host, @NotNull CommitFilesView view, @NotNull CommitFilesStateListener stateListener, @NotNull NorteRexSession session, @NotNull ViewSettings settings) {
    this.selection = Collections.emptyList();
    this.host = host;
    this.view = view;
    this.stateListener = stateListener;
    this.debouncer = new Debouncer(() -> host.getControl().isDisposed(), busy -> 
        {
          if (!busy || !host.isShown(this.target, this.primary, this.secondary))
            host.setBusy(busy);
        }, settings, new ContextAdapter(session.getWorker()));

    this.session = session;
    this.settings = settings;
  }
  
  public void updateSelection(@NotNull List<CommitNode> nodes, @Nullable AgentPrompt prompt, @Nullable CommitGraph graph, boolean force) {
    Checks.assertUiThread();
    List<CommitInfo> commits = nodes.stream().map(node -> node.getValue()).filter(commit -> (commit != null)).collect(Collectors.toList());
    boolean sameCommits = Objects.equals(this.selection, commits);
    // A single commit must reload when it differs from the last selection, or when PendingLoad
    // reports the pending load stale for this graph state and repository. With two commits or no
    // graph this is false.
    boolean stale = (commits.size() == 1 && graph != null && (!sameCommits || PendingLoad.isStale(graph
          .getState(), (prompt != null) ? prompt.getRepository() : null, this.pending)));
    // nothing changed: same commits, same source and no forced refresh
    if (sameCommits && Objects.equals(
        (this.target != null) ? this.target.getRepository() : null, (prompt != null) ? prompt
        .getRepository() : null) && 
      !stale && !force)
      return; 
    this.selection = commits;
    // Zero or more than two commits cannot be compared, so the sources are cleared but the count
    // is kept; for example, three selected commits give null sources and a count of 3.
    if (commits.isEmpty() || commits.contains(null) || commits.size() > 2) {
      setSelection(null, null, commits.size(), prompt, graph);
      return;
    } 
    CommitFileSource source1, source2;
    // With exactly two nodes, CommitOrdering.order decides which commit becomes the first source.
    if (nodes.size() == 2) {
      CommitNode node1 = nodes.get(0);
      CommitNode node2 = nodes.get(1);
      CommitInfo commit1 = node1.getValue();
      CommitInfo commit2 = node2.getValue();
      if (commit1 == null || commit2 == null) {
        setSelection(null, null, commits.size(), prompt, graph);
        return;
      } 
      ValuePair<CommitFileSource, CommitFileSource> pair = CommitOrdering.order(node1, new CommitFileSource(commit1), node2, new CommitFileSource(commit2));
      source1 = pair.first;
      source2 = pair.second;
    } else {
      // Reached for one commit, or when more nodes collapse to one or two non-null commits;
      // selection order is kept.
      CommitInfo commit1 = commits.getFirst();
      source1 = new CommitFileSource(commit1);
      source2 = (commits.size() == 2) ? new CommitFileSource(commits.get(1)) : null;
    } 
    // The host may already display this pair in either order. If the stored pair was not shown,
    // the stored sources adopt the displayed order, and bumping version plus cancelling the
    // debouncer stops an earlier load from replacing it.
    boolean shownInOrder = this.host.isShown(prompt, source1, source2);
    boolean shown = shownInOrder || this.host.isShown(
        prompt, source2, source1);
    if (shown) {
      boolean wasShown = (this.host.isShown(this.target, this.primary, this.secondary) || this.host.isShown(this.target, this.secondary, this.primary));
      this.target = prompt;
      this.snapshot = graph;
      if (!wasShown) {
        this.primary = shownInOrder ? source1 : source2;
        this.secondary = shownInOrder ? source2 : source1;
        this.version++;
        this.debouncer.cancel();
      } 
      // Even when shown, a stale single commit still reloads.
      if (!stale)
        return; 
    } 
    applySelection(source1, source2, null, prompt, graph, true);
  }

  
  public void setSelection(@Nullable CommitFileSource source1, @Nullable CommitFileSource source2, @Nullable Integer fileCount, @Nullable AgentPrompt prompt, @Nullable CommitGraph graph) {    
    Checks.assertUiThread();
    // Unchanged sources with a null or equal count need no reload.
    if (Objects.equals(source1, this.primary) && 
      Objects.equals(source2, this.secondary) && (fileCount == null || 
      fileCount == this.count))
      return; 
    applySelection(source1, source2, fileCount, prompt, graph, true);
  }

  
  public void reset() {
    // Drops any scheduled load; primary, secondary and count are left as they were.
    this.version++;
    this.debouncer.cancel();
    this.target = null;
    this.snapshot = null;
    this.pending = null;
  }
  
  private void applySelection(@Nullable CommitFileSource source1, @Nullable CommitFileSource source2, @Nullable Integer fileCount, @Nullable AgentPrompt prompt, @Nullable CommitGraph graph, boolean keep) {    
    // A null prompt or graph means reuse the last one, so callers can change only the sources.
    if (prompt == null)
      prompt = this.target; 
    if (graph == null)
      graph = this.snapshot; 
    this.primary = source1;
    this.secondary = source2;
    this.count = (fileCount != null) ? fileCount : this.count;
    this.snapshot = graph;
    this.target = prompt;
    long loadVersion = ++this.version;
    // Without a first source, prompt or graph nothing can load. The pending load is dropped, the
    // host shows an empty list, the count goes to the view and listeners get EMPTY.
    if (source1 == null || prompt == null || graph == null) {
      this.pending = null;
      this.debouncer.cancel();
      this.host.showFiles(prompt, null, null, Collections.emptyList(), false);
      this.view.setFileCount(this.count);
      this.stateListener.stateChanged(CommitFilesState.EMPTY);
      return;
    } 
    DisplayOptions displayOptions = this.session.getDisplayOptions();
    DiffOptions diffOptions = this.session.getDiffOptions(false, this.settings.getMaxDiffSize());
    // The task gets graph nodes for both sources (null for a missing second one), the current
    // pending load and this call's version.
    this.debouncer.schedule(new CommitFilesLoadTask(this, 
          source1, 
          source2,
          prompt, 
          findItem(source1, graph), 
          findItem(source2, graph), 
          displayOptions, 
          diffOptions, 
          graph,this.pending, loadVersion, keep));
  }

  
  /**
   * Finds the graph node for a commit-based source; any other source, including null, yields null.
   */
  @Nullable
  private static CommitNode findItem(@Nullable FileSource source, @NotNull CommitGraph graph) {
    return (source instanceof CommitFileSource) ? graph
      .findNode(((CommitFileSource)source).getCommit())
      :
      null;
  }
}
