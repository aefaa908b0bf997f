/*
 * Builds the whole page in a two-column grid: the account list on the left, the selected account's
 * panel on the right, and the button row below. Adding, removing or saving changes the account
 * list through hosting and stores it. The account list is then read back into shown, and selection
 * is rebuilt from that list. Selecting rebuilds the panel in the call order that SettingsPanel
 * requires. Saving validates through the panel, stores the accounts, starts the token check, and
 * refreshes the list again once the check's future completes.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The hosting accounts page of the Preferences: the accounts with the state of their tokens, a
 * button to add an account of each provider, one to remove the selected account, and the selected
 * account's page (its provider's {@link HostingProvider#createSettingsPanel}) with a Save button.
 * A saved account is stored, and its token is checked in the background.
 */
public final class SettingsParent {
  private final HostingProviders hosting;
  private final BackgroundWorker worker;
  private final ParentWindow window;
  private final Composite composite;
  private final org.eclipse.swt.widgets.List list;
  private final Composite panelArea;
  private final Button removeButton;
  private final Button saveButton;
  private final List<SettingsPanel> panels = new ArrayList<>();
  /**
   * A snapshot of the account list taken at the last refresh; selection indexes and name checks
   * refer to it.
   */
  private List<Account> shown = List.of();
  @Nullable private Account account;
  @Nullable private SettingsPanel panel;

  public SettingsParent(@NotNull Composite parent, @NotNull HostingProviders hosting, @NotNull BackgroundWorker worker, @NotNull ParentWindow window) {
    this.hosting = hosting;
    this.worker = worker;
    this.window = window;
    composite = new Composite(parent, SWT.NONE);
    composite.setLayout(new GridLayout(2, false));
    list = new org.eclipse.swt.widgets.List(composite, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
    final GridData listData = new GridData(SWT.FILL, SWT.FILL, false, true);
    listData.widthHint = 300;
    list.setLayoutData(listData);
    list.addListener(SWT.Selection, e -> select(list.getSelectionIndex()));
    panelArea = new Composite(composite, SWT.NONE);
    panelArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    final Composite buttons = new Composite(composite, SWT.NONE);
    buttons.setLayout(new RowLayout());
    buttons.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
    for (HostingProvider provider : hosting.getProviders()) {
      final Button add = new Button(buttons, SWT.PUSH);
      add.setText("Add " + provider.getName(false));
      add.setImage(provider.getIcon());
      add.addListener(SWT.Selection, e -> add(provider));
    }
    removeButton = new Button(buttons, SWT.PUSH);
    removeButton.setText("Remove");
    removeButton.addListener(SWT.Selection, e -> remove());
    saveButton = new Button(buttons, SWT.PUSH);
    saveButton.setText("Save");
    saveButton.addListener(SWT.Selection, e -> save());
    refresh();
    // Nothing is selected at first, so Remove and Save start out disabled.
    select(-1);
  }

  @NotNull
  public Composite getControl() {
    return composite;
  }

  void add(@NotNull HostingProvider provider) {
    int number = 1;
    // Takes the lowest free number: with "Name 1" and "Name 2" shown, the new account is "Name 3".
    while (isTaken(provider.getName(false) + " " + number)) {
      number++;
    }
    final Account added = provider.createAccount(provider.getName(false) + " " + number, UUID.randomUUID(), new AccountData());
    hosting.getAccounts().add(added);
    store();
    refresh();
    // The refresh must come first so that shown contains the new account and indexOf finds it.
    select(shown.indexOf(added));
  }

  void remove() {
    if (account != null) {
      hosting.getAccounts().remove(account);
      store();
      refresh();
      select(-1);
    }
  }

  void save() {
    final Account saved = account;
    final HostingProvider provider = saved == null ? null : hosting.forAccount(saved);
    if (saved == null || panel == null || provider == null) {
      return;
    }
    try {
      // The panel checks its values and writes them into the account. If a check fails, the editor
      // gets focus and nothing is stored.
      panel.validate(saved);
    } catch (SettingsException e) {
      e.getEditor().setFocus();
      MessageDialogs.showError(e.getKey(), "Preferences", e.getMessage(), e.getHint(), false, window);
      return;
    }
    store();
    try {
      provider.runBackgroundTask(saved, worker, worker.getExecutor(), window);
    } catch (IOException | DiffException e) {
      MessageDialogs.showError("sgHostingCheckFailed", "Preferences", "The token can't be checked.", e.getMessage(), false, window);
    }
    final CompletableFuture<String> check = saved.getRunner();
    if (check != null) {
      // Once the check finishes, the UI thread updates the list statuses. It rebuilds the panel
      // only if the same account is still selected and the page still exists.
      check.whenComplete((user, error) -> composite.getDisplay().asyncExec(() -> {
        refresh();
        if (saved == account && !composite.isDisposed()) {
          select(shown.indexOf(saved));
        }
      }));
    }
    // Shows the status right away, before the check finishes.
    refresh();
  }

  private boolean isTaken(@NotNull String name) {
    return shown.stream().anyMatch(shownAccount -> shownAccount.toString().equals(name));
  }

  private void select(int index) {
    account = index < 0 ? null : shown.get(index);
    list.setSelection(index);
    // The previous panel's controls are disposed before a new panel is built in the same area.
    for (Control control : panelArea.getChildren()) {
      control.dispose();
    }
    panels.clear();
    final HostingProvider provider = account == null ? null : hosting.forAccount(account);
    // A missing account or an unknown provider leaves no panel, which disables Remove and Save.
    panel = provider == null ? null : provider.createSettingsPanel(this, panels, worker.getExecutor(), window);
    if (panel != null) {
      panels.add(panel);
      panel.createControls(panelArea);
      panel.buildLayout(new LayoutBuilder(panelArea), panelArea);
      panel.layoutControls(Section.create());
      panel.registerEditors(new EditorCheckerRegistry());
      panel.loadSettings(account);
    }
    removeButton.setEnabled(panel != null);
    saveButton.setEnabled(panel != null);
    // Lays out the whole tree again so the new panel's controls get sizes.
    composite.layout(true, true);
  }

  private void refresh() {
    if (composite.isDisposed()) {
      return;
    }
    shown = hosting.getAccounts().getAccounts();
    final String[] items = new String[shown.size()];
    for (int i = 0; i < items.length; i++) {
      items[i] = shown.get(i) + ": " + shown.get(i).getStatus();
    }
    list.setItems(items);
    // The selection is found again by lookup; an account that is no longer listed gives -1, which
    // clears the list selection.
    list.setSelection(account == null ? -1 : shown.indexOf(account));
  }

  private void store() {
    try {
      hosting.getAccounts().save();
    } catch (IOException e) {
      // A failed save is only shown, so callers go on to refresh with the accounts held in memory.
      MessageDialogs.showError("sgHostingSaveFailed", "Preferences", "The accounts can't be saved.", e.getMessage(), false, window);
    }
  }
}
