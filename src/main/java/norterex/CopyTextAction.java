package norterex;

import org.jetbrains.annotations.NotNull;

public final class CopyTextAction extends SelectionAction {
  private final ClipboardService clipboard;
  
  public CopyTextAction(@NotNull ClipboardService paramService, @NotNull ActionHost paramHost) {
    super(paramHost, new ViewType[] { ViewType.history, ViewType.agentCompact, ViewType.refs, ViewType.stashes, ViewType.reflog });
    this.clipboard = paramService;
  }
  
  @Override
  protected boolean isEnabled(@NotNull ActionContext paramContext, @NotNull ActionEvent paramEvent) {
    HistoryItem item = paramContext.getSelection().getItem();
    return (item != null && item.getText() != null);
  }
  
  @Override
  protected void perform(@NotNull ActionContext paramContext, @NotNull ActionEvent paramEvent) {
    String str = Strings.trim(TextUtil.normalize((String)Checks.notNull(((HistoryItem)
            Checks.notNull(paramContext.getSelection().getItem())).getText())), " \t\r\n", false, true);
    this.clipboard.copy(paramContext.getShell(), str);
    paramEvent.getMenu().hide();
  }
}
