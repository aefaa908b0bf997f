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

  int count;
  
  @NotNull
  private List<CommitInfo> selection;
  
  @Nullable
  private AgentPrompt target;
  
  @Nullable
  private CommitGraph snapshot;
  
  @Nullable
  PendingLoad pending;
  
  long version;
  
  public CommitFilesUpdater(@NotNull CommitFilesHost paramHost, @NotNull CommitFilesView paramView, @NotNull CommitFilesStateListener paramStateListener, @NotNull NorteRexSession paramSession, @NotNull ViewSettings paramSettings) {
    this.selection = Collections.emptyList();
    this.host = paramHost;
    this.view = paramView;
    this.stateListener = paramStateListener;
    this.debouncer = new Debouncer(() -> paramHost.getControl().isDisposed(), paramBoolean -> 
        {
          if (!paramBoolean || !paramHost.isShown(this.target, this.primary, this.secondary))
            paramHost.setBusy(paramBoolean);
        }, paramSettings, new ContextAdapter(paramSession.getContext()));

    this.session = paramSession;
    this.settings = paramSettings;
  }
  
  public void updateSelection(@NotNull List<CommitNode> paramList, @Nullable AgentPrompt paramAgentPrompt, @Nullable CommitGraph paramGraph, boolean paramBoolean) {
    Checks.assertUiThread();
    List<CommitInfo> list = (List<CommitInfo>)paramList.stream().map(paramNode -> (CommitInfo)paramNode.getValue()).filter(paramCommit -> (paramCommit != null)).collect(Collectors.toList());
    boolean bool1 = Objects.equals(this.selection, list);
    boolean bool2 = (list.size() == 1 && paramGraph != null && (!bool1 || PendingLoad.isStale(paramGraph
          .getState(), (paramAgentPrompt != null) ? paramAgentPrompt.getRepository() : null, this.pending))) ? true : false;
    // nothing changed: same commits, same source and no forced refresh
    if (bool1 && Objects.equals(
        (this.target != null) ? this.target.getRepository() : null, (paramAgentPrompt != null) ? paramAgentPrompt
        .getRepository() : null) && 
      !bool2 && !paramBoolean)
      return; 
    this.selection = list;
    if (list.isEmpty() || list.contains(null) || list.size() > 2) {
      setSelection(null, null, Integer.valueOf(list.size()), paramAgentPrompt, paramGraph);
      return;
    } 
    int i;
    CommitFileSource source1, source2;
    if (paramList.size() == 2) {
      CommitNode node1 = paramList.get(0);
      CommitNode node2 = paramList.get(1);
      CommitInfo commit1 = (CommitInfo)node1.getValue();
      CommitInfo commit2 = (CommitInfo)node2.getValue();
      if (commit1 == null || commit2 == null) {
        setSelection(null, null, Integer.valueOf(list.size()), paramAgentPrompt, paramGraph);
        return;
      } 
      ValuePair pair = CommitOrdering.order(node1, new CommitFileSource(commit1), node2, new CommitFileSource(commit2));
      source1 = (CommitFileSource)pair.first;
      source2 = (CommitFileSource)pair.second;
    } else {
      CommitInfo commit1 = list.getFirst();
      source1 = new CommitFileSource(commit1);
      source2 = (list.size() == 2) ? new CommitFileSource(list.get(1)) : null;
    } 
    boolean shownInOrder = this.host.isShown(paramAgentPrompt, source1, source2);
    i = shownInOrder ? 0 : (!this.host.isShown(
        paramAgentPrompt, source2, source1) ? 1 : 0);
    if (i == 0) {
      boolean bool = (this.host.isShown(this.target, this.primary, this.secondary) || this.host.isShown(this.target, this.secondary, this.primary)) ? true : false;
      this.target = paramAgentPrompt;
      this.snapshot = paramGraph;
      if (!bool) {
        this.primary = shownInOrder ? source1 : source2;
        this.secondary = shownInOrder ? source2 : source1;
        this.version++;
        this.debouncer.cancel();
      } 
      if (!bool2)
        return; 
    } 
    applySelection(source1, source2, null, paramAgentPrompt, paramGraph, true);
  }

  
  public void setSelection(@Nullable CommitFileSource paramSource1, @Nullable CommitFileSource paramSource2, @Nullable Integer paramInteger, @Nullable AgentPrompt paramAgentPrompt, @Nullable CommitGraph paramGraph) {    
    Checks.assertUiThread();
    if (Objects.equals(paramSource1, this.primary) && 
      Objects.equals(paramSource2, this.secondary) && (paramInteger == null || 
      paramInteger.intValue() == this.count))
      return; 
    applySelection(paramSource1, paramSource2, paramInteger, paramAgentPrompt, paramGraph, true);
  }

  
  public void reset() {
    this.version++;
    this.debouncer.cancel();
    this.target = null;
    this.snapshot = null;
    this.pending = null;
  }
  
  private void applySelection(@Nullable CommitFileSource paramSource1, @Nullable CommitFileSource paramSource2, @Nullable Integer paramInteger, @Nullable AgentPrompt paramAgentPrompt, @Nullable CommitGraph paramGraph, boolean paramBoolean) {    
    if (paramAgentPrompt == null)
      paramAgentPrompt = this.target; 
    if (paramGraph == null)
      paramGraph = this.snapshot; 
    this.primary = paramSource1;
    this.secondary = paramSource2;
    this.count = (paramInteger != null) ? paramInteger.intValue() : this.count;
    this.snapshot = paramGraph;
    this.target = paramAgentPrompt;
    long l = ++this.version;
    if (paramSource1 == null || paramAgentPrompt == null || paramGraph == null) {
      this.pending = null;
      this.debouncer.cancel();
      this.host.showFiles(paramAgentPrompt, null, null, Collections.emptyList(), false);
      this.view.setFileCount(this.count);
      this.stateListener.stateChanged(CommitFilesState.EMPTY);
      return;
    } 
    DisplayOptions displayOptions = this.session.getDisplayOptions();
    DiffOptions diffOptions = this.session.getDiffOptions(false, this.settings.getMode());
    this.debouncer.schedule(new CommitFilesLoadTask(this, 
          paramSource1, 
          paramSource2,
          paramAgentPrompt, 
          findItem(paramSource1, paramGraph), 
          findItem(paramSource2, paramGraph), 
          displayOptions, 
          diffOptions, 
          paramGraph,this.pending, l, paramBoolean));
  }

  
  @Nullable
  private static CommitNode findItem(@Nullable FileSource paramSource, @NotNull CommitGraph paramGraph) {
    return (paramSource instanceof CommitFileSource) ? paramGraph
      .findNode(((CommitFileSource)paramSource).getCommit())
      :
      null;
  }
}
