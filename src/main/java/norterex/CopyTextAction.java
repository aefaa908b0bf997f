/*
 * Copies the selected history item's text to the clipboard in the history, agent, refs, stash and
 * reflog views, then hides the menu.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class CopyTextAction extends SelectionAction {
  private final ClipboardService clipboard;
  
  public CopyTextAction(@NotNull ClipboardService clipboard, @NotNull ActionHost host) {
    super(host, new ViewType[] { ViewType.history, ViewType.agentCompact, ViewType.refs, ViewType.stashes, ViewType.reflog });
    this.clipboard = clipboard;
  }
  
  @Override
  protected boolean isEnabled(@NotNull ActionContext context, @NotNull ActionEvent event) {
    // Enabled only when an item with text is selected, which perform depends on.
    HistoryItem item = context.getSelection().getItem();
    return (item != null && item.getText() != null);
  }
  
  @Override
  protected void perform(@NotNull ActionContext context, @NotNull ActionEvent event) {
    // The text is normalized, then trimmed of spaces, tabs and line breaks as the two flags
    // select.
    String text = Strings.trim(TextUtil.normalize(Checks.notNull(
            Checks.notNull(context.getSelection().getItem()).getText())), " \t\r\n", false, true);
    this.clipboard.copy(context.getShell(), text);
    event.getMenu().hide();
  }
}
