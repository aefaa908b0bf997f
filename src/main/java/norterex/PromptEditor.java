/*
 * Wraps the multi-line, wrapping StyledText where prompts are typed and forwards modify,
 * focus-loss and submit events to callbacks from the owner. Plain Enter stays in the text, while
 * the action modifier plus Enter submits. Setters compare against the widget's current state
 * first, so calls that change nothing leave the widget alone. Colors come from theme keys and fall
 * back to the widget defaults.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ScrollBar;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class PromptEditor
{
  @NotNull private final StyledText text;

  PromptEditor(
    @NotNull Composite parent,
    @NotNull Runnable modify,
    @NotNull Runnable focusLost,
    @NotNull Runnable submit)
  {
    text = new StyledText(parent, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
    Layouts.configureText(text, false);
    text.addModifyListener(event -> modify.run());
    text.addListener(SWT.FocusOut, event -> focusLost.run());
    text.addListener(SWT.Traverse, event ->
    {
      if (event.detail == SWT.TRAVERSE_RETURN)
        // keep Enter in the text instead of traversing to the default button
        event.doit = false;
    });
    // MOD1 is Ctrl on Windows and Linux and Command on macOS; requiring exact equality means that
    // holding any other modifier, such as Shift, does not submit.
    text.addVerifyKeyListener(event ->
    {
      int keyNoModifiers = event.keyCode & SWT.KEY_MASK;
      if (event.doit // key was not consumed yet
        && ((event.stateMask & SWT.MODIFIER_MASK) == SWT.MOD1) // action key is pressed
        && (keyNoModifiers == '\r' || keyNoModifiers == SWT.KEYPAD_CR)) // Submit prompt
      {
        event.doit = false;
        submit.run();
      }
    });
    Hints.install("prompt", text);
    new SpellChecker(text);

    // Margins on all four sides equal the width of four characters of the editor's font.
    final int margin = 4 * FontMetrics.charWidth(text);
    text.setLeftMargin(margin);
    text.setTopMargin(margin);
    text.setRightMargin(margin);
    text.setBottomMargin(margin);

    applyColors();
  }

  @NotNull
  Control getControl()
  {
    return text;
  }

  void setScrollBarVisible(boolean visible)
  {
    ScrollBar scrollBar = text.getVerticalBar();
    if (scrollBar.getVisible() != visible)
      scrollBar.setVisible(visible);
  }

  int computeHeight(int width, int lineCount)
  {
    final int trimWidth = text.computeTrim(0, 0, 0, 0).width;
    // The widget trim is subtracted from the width, clamped at zero. A lineCount of -1 asks for
    // the natural height; otherwise 3 lines at a line height of 17 give a height hint of 51.
    final int textWidth = Math.max(0, width - trimWidth);
    final int hHint = lineCount == -1 ? SWT.DEFAULT : lineCount * text.getLineHeight();
    final Point computedSize = text.computeSize(textWidth, hHint, true);
    return computedSize.y;
  }

  @NotNull String getText()
  {
    return text.getText();
  }

  void setText(@Nullable String prompt)
  {
    final String newText = NullableStrings.orEmpty(prompt);
    // The widget may report line breaks as \r\n or \r; normalizing them keeps equal text from
    // counting as changed, which avoids a setText that would reset the caret and fire the modify
    // callback.
    final String oldText = text.getText()
      .replace("\r\n", "\n")
      .replace('\r', '\n');
    if (!oldText.equals(newText))
      text.setText(newText);
  }

  void focus()
  {
    text.setFocus();
  }

  void focusEnd()
  {
    text.setSelection(text.getCharCount());
    focus();
  }

  void selectAll()
  {
    text.setSelection(0, text.getCharCount());
  }

  void insertText(@NotNull String insertText)
  {
    final String oldText = text.getText();
    final Point selection = text.getSelection();
    final String inserted = withSeparator(oldText, selection.x, selection.y, insertText);
    text.insert(inserted);
    // The caret moves to the end of the inserted text, including any separator that was added.
    text.setSelection(selection.x + inserted.length());
    focus();
  }

  void setEnabled(boolean enabled)
  {
    if (text.getEnabled() != enabled)
      text.setEnabled(enabled);
  }

  /**
   * Sets the hint shown while the prompt is empty.
   */
  void setPlaceholder(@NotNull String placeholder)
  {
    // The placeholder is installed through the same hint mechanism the constructor uses, with the
    // given text.
    Hints.install(placeholder, text);
  }

  void setEditableState(boolean editable)
  {
    if (text.getEditable() == editable)
      return;

    text.setEditable(editable);
    applyColors();
  }

  private void applyColors()
  {
    // A missing theme color resets the widget to its system default instead of keeping a stale
    // color.
    final Color background = ColorTheme.getColor("styledText.background", text.getDisplay());
    if (background != null)
      ColorTheme.setBackground(background, text);
    else
      text.setBackground(null);

    final Color foreground = ColorTheme.getColor("styledText.foreground", text.getDisplay());
    if (foreground != null)
      ColorTheme.setForeground(foreground, text);
    else
      text.setForeground(null);
  }

  @NotNull
  private static String withSeparator(
    @NotNull String oldText,
    int selectionStart,
    int selectionEnd,
    @NotNull String insertText)
  {
    // A blank line is added only when nothing is selected, the text is not blank, the caret sits
    // at the very end and the last character is not whitespace. Example: old text Fix bug with the
    // caret at 7 yields a blank line and then the inserted text; old text ending in a space yields
    // the inserted text unchanged.
    if (selectionStart != selectionEnd
      || oldText.isBlank()
      || selectionStart < oldText.length())
    {
      return insertText;
    }

    final char last = oldText.charAt(oldText.length() - 1);
    if (last == '\n' || Character.isWhitespace(last))
      return insertText;
    return "\n\n" + insertText;
  }
}
