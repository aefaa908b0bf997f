/*
 * Finds the markdown of the prompt entry whose line lies under the mouse when a context menu is
 * requested on the text, and adds a Copy Markdown item to the menu when such markdown exists.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class PromptTooltips
{
  @Nullable
  static String findPromptMarkdown(
    @NotNull Event event,
    @NotNull StyledText text,
    @Nullable PromptList list,
    @NotNull LineMap lines)
  {
    // Context menus opened from the keyboard are ignored, so only mouse positions are mapped to a
    // line.
    if (event.detail != SWT.MENU_MOUSE)
      return null;
    if (list == null)
      return null;
    if (text.getCharCount() == 0)
      return null;

    // The event gives display coordinates, so they are converted to the control's coordinates
    // before the hit test.
    final Point p = text.toControl(event.x, event.y);
    if (!text.getClientArea().contains(p))
      return null;

    final LineInfo lineInfo = lines.getLine(text.getLineIndex(p.y));
    if (lineInfo == null || !lineInfo.isPrompt())
      return null;

    for (PromptEntry entry : list.getEntries())
    {
      // The first entry with a matching id decides; blank markdown returns null, so no copy item
      // is added.
      if (entry.getId().equals(lineInfo.getPromptId()))
        return entry.getMarkdown().isBlank() ? null : entry.getMarkdown();
    }
    return null;
  }

  static void copyMarkdown(@NotNull Menu menu, @Nullable String markdown)
  {
    if (markdown == null)
      return;
    menu.addAction(new CopyMarkdownAction("Copy Markdown", markdown));
  }
}
