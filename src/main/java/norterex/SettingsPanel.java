package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The page of one account. Its owner calls, in this order: {@link #createControls},
 * {@link #buildLayout}, {@link #layoutControls}, {@link #registerEditors}, {@link #loadSettings};
 * then {@link #validate} to save. The base shows the account's status and the complaints of the
 * editor checks in a message line.
 */
public abstract class SettingsPanel {
  private Label messageLabel;

  protected SettingsPanel(@Nullable SettingsParent parent) {
  }

  protected void createControls(@NotNull Composite composite) {
    messageLabel = new Label(composite, SWT.WRAP);
  }

  protected void buildLayout(@NotNull LayoutBuilder builder, @NotNull Composite composite) {
    builder.addSpace();
    builder.add(messageLabel, Align.FILL);
  }

  public void layoutControls(@NotNull Section section) {
    section.add(messageLabel);
  }

  public void registerEditors(@NotNull EditorCheckerRegistry registry) {
    registry.showMessagesIn(messageLabel);
  }

  protected void loadSettings(@NotNull Account account) {
    messageLabel.setText(account.getStatus());
  }

  /**
   * Stores the page's values in the account; the result of the account's last token check no
   * longer holds.
   */
  public void saveSettings(@NotNull Account account) {
    account.setRunner(null);
  }

  /**
   * Checks the page's values and saves them into the account.
   */
  public abstract void validate(@NotNull Account account) throws SettingsException;
}
