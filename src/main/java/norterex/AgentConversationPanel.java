/*
 * Builds the Agent panel as a vertical stack that AgentPanelLayout positions: a top row with the
 * conversation chooser and a toolbar holding the kill and select actions, a body composite that
 * callers fill, a settings row with the model-settings link and the session details panel, and the
 * prompt editor. The link copies the enabled state of modelAction through a listener that is
 * removed when the container is disposed. Clicking the link needs setAgentSession to have
 * installed the settings menu first. setSessionDetails and setVisibleSections pass through to the
 * details panel and then refresh the editor placeholder or the layout.
 */
package norterex;

import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Presents the conversation selector with its actions, the body, the model settings row and the input pane.
 */
public final class AgentConversationPanel {
  @NotNull
  final Composite container;
  @NotNull
  private final ConversationChooser conversationChooser;
  @NotNull
  private final Control actionsControl;
  @NotNull
  final Composite body;
  @NotNull
  private final Link settingsLink;
  @NotNull
  private final ButtonAction modelSettings;
  @NotNull
  final PromptEditor promptEditor;
  @NotNull
  private final SessionDetailsPanel detailsPanel;
  /**
   * Built by setAgentSession; the settings-link click handler requires it to be non-null.
   */
  @Nullable
  private MenuPopulator modelSettingsMenu;
  /**
   * Menu shown on a context-menu request over the toolbar; while it is null, that request does
   * nothing.
   */
  @Nullable
  private MenuPopulator actionsMenu;
  /**
   * Unformatted text for the settings link; setAgentSession replaces it with the preset summary,
   * and refreshSettingsLabel formats and shortens it on each refresh.
   */
  @NotNull
  private String settingsLabelText = "Model Settings...";

  public AgentConversationPanel(@NotNull Composite parent, @NotNull AppServices services, @NotNull AgentRunner agentRunner,
                               @NotNull ButtonAction killAction, @NotNull ButtonAction selectAction,
                               @NotNull ButtonAction copyAction, @NotNull ButtonAction selectAllAction,
                               @NotNull ButtonAction clearAction, @NotNull ButtonAction copyAllAction,
                               @NotNull ButtonAction modelAction, @NotNull Runnable onConfirm,
                               @NotNull Runnable onCancel, @NotNull Consumer<Conversation> onChange) {
    this.modelSettings = modelAction;
    // Starts disabled, so the link created below also starts disabled until setAgentSession sees a
    // non-null editable node.
    this.modelSettings.setEnabled(false);
    this.container = Layouts.createComposite(parent);
    // INHERIT_DEFAULT lets children that have no background of their own draw the theme background
    // that the listener below sets.
    this.container.setBackgroundMode(SWT.INHERIT_DEFAULT);
    // Theme listener that falls back to the system widget colors when the theme defines no shell
    // background or foreground.
    ColorTheme.addListener(this.container, (colorDef) -> {
      Color colorBackground = colorDef.getColor("shell.background");
      Color colorForeground = colorDef.getColor("shell.foreground");
      this.container.setBackground(colorBackground != null ? colorBackground : this.container.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
      this.container.setForeground(colorForeground != null ? colorForeground : this.container.getDisplay().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
    });
    Composite sessionPanel = Layouts.createComposite(this.container);
    ColorTheme.apply("inherit", sessionPanel);
    this.conversationChooser = new ConversationChooser(sessionPanel, services, agentRunner, "Select Agent conversation", onChange);
    ToolBarBuilder rightToolbar = ToolBarBuilder.create(sessionPanel);
    rightToolbar.fill((menu) -> {
      menu.add(killAction);
      menu.add(selectAction);
    });
    this.actionsControl = rightToolbar.getControl();
    ColorTheme.apply("inherit", this.actionsControl);
    Hints.setLabel("Agent conversation actions", this.actionsControl);
    this.actionsControl.addListener(SWT.MenuDetect, (event) -> {
      if (this.actionsMenu != null) {
        MenuPopups.show(this.actionsControl, this.actionsMenu);
      }
    });
    RowBuilder sessionLayout = RowBuilder.create(sessionPanel);
    sessionLayout.addFilling(this.conversationChooser.getControl());
    sessionLayout.addSpacer();
    sessionLayout.add(this.actionsControl);
    this.body = Layouts.createComposite(this.container);
    Composite settingsRow = Layouts.createComposite(this.container);
    ColorTheme.apply("inherit", settingsRow);
    this.settingsLink = Layouts.createLink(" <a>Model Settings...</a>", (event) -> {
      this.onSettingsClicked();
    }, settingsRow);
    // The link's enabled state is copied once here; after that, enabledListener keeps it in step
    // with modelSettings.
    this.settingsLink.setEnabled(this.modelSettings.isEnabled());
    int linkHeight = Sizes.computeSize(this.settingsLink, false).y;
    // The minimum size is a square whose side is the link's natural height, so a link 20 pixels
    // high can shrink to 20 by 20; text that no longer fits is cut by refreshSettingsLabel.
    Sizes.setMinimumSize(this.settingsLink, new Point(linkHeight, linkHeight));
    Hints.setLabel("Agent model configuration", this.settingsLink);
    // Each resize shortens the label again to fit the link's new width.
    this.settingsLink.addListener(SWT.Resize, (event) -> {
      this.refreshSettingsLabel();
    });
    // The disposal check guards against modelSettings changing after the link is gone; the dispose
    // listener below detaches this listener.
    Runnable enabledListener = () -> {
      if (!this.settingsLink.isDisposed()) {
        this.settingsLink.setEnabled(this.modelSettings.isEnabled());
      }

    };
    this.modelSettings.addListener(enabledListener);
    this.container.addListener(SWT.Dispose, (event) -> {
      this.modelSettings.removeListener(enabledListener);
    });
    this.detailsPanel = new SessionDetailsPanel(settingsRow, copyAction, selectAllAction, clearAction, copyAllAction);
    RowBuilder detailsLayout = RowBuilder.create(settingsRow);
    detailsLayout.addFilling(this.settingsLink);
    detailsLayout.addSpacer();
    detailsLayout.add(this.detailsPanel.getControl());
    // When the editor invokes the first callback, the container is laid out again with
    // changed=false, so AgentPanelLayout recomputes the input height; the second callback is a
    // no-op.
    this.promptEditor = new PromptEditor(this.container, () -> this.container.layout(false), () -> {}, onConfirm);
    this.promptEditor.setPlaceholder(this.detailsPanel.getInputHint());
    // Escape in the editor calls onCancel; other keys are not handled here.
    this.promptEditor.getControl().addListener(SWT.KeyDown, (event) -> {
      if (event.keyCode == SWT.ESC) {
        onCancel.run();
      }
    });
    // The scroll bar starts hidden; AgentPanelLayout shows it only when the editor's preferred
    // height exceeds the height it is given.
    this.promptEditor.setScrollBarVisible(false);
    // The layout is set last, after every child it positions has been created.
    this.container.setLayout(new AgentPanelLayout(this, sessionPanel, settingsRow));
  }

  @NotNull
  public Control getControl() {
    return this.container;
  }

  @NotNull
  public Composite getBody() {
    return this.body;
  }

  /**
   * Must run on the UI thread; the same sessionId fills both of the chooser's first two update
   * arguments.
   */
  public void setConversation(@NotNull String sessionId, @Nullable AgentSession remoteSession, @NotNull List<Conversation> entries, @NotNull Consumer<Conversation> onSelect, @Nullable ButtonAction more) {
    Checks.assertUiThread();
    this.conversationChooser.update(sessionId, sessionId, remoteSession, entries, onSelect, more);
  }

  @NotNull
  PromptEditor getPromptEditor() {
    return this.promptEditor;
  }

  @NotNull
  SessionDetailsPanel getDetailsPanel() {
    return this.detailsPanel;
  }

  public void setActionsMenu(@NotNull MenuPopulator populator) {
    this.actionsMenu = populator;
  }

  /**
   * Must run on the UI thread. Captures node and host in a new settings menu, enables the model
   * action only for a non-null editable node, and shows preset details as the tooltip only when
   * the node has details (otherwise the tooltip is cleared). It then shortens the new summary text
   * to fit.
   */
  public void setAgentSession(@Nullable PromptNode node, @NotNull AgentHost host, @NotNull Consumer onPreset, @NotNull Consumer onSettings) {
    Checks.assertUiThread();
    this.modelSettingsMenu = (menuTree) -> {
      PromptMenus.populateMenu(menuTree, node, host, onPreset, onSettings, this.modelSettings);
    };
    this.modelSettings.setEnabled((node != null) && (node.isEditable()));
    this.settingsLabelText = PromptFormat.presetSummary(node);
    this.settingsLink.setToolTipText(node != null && node.getDetails() != null ? PromptFormat.presetDetails(node) : null);
    this.refreshSettingsLabel();
  }

  /**
   * Refreshes the editor placeholder after the update, because setSession may change the panel's
   * input hint.
   */
  public void setSessionDetails(@Nullable PromptNode node, @NotNull List entries, boolean isBusy, @NotNull Consumer modelSelected, @NotNull Consumer renameHandler, @NotNull Runnable reloadHandler) {
    this.detailsPanel.setSession(node, entries, isBusy, modelSelected, renameHandler, reloadHandler);
    this.promptEditor.setPlaceholder(this.detailsPanel.getInputHint());
  }

  /**
   * Lays out the whole tree again (changed, all descendants) only when the details panel reports
   * that visibility actually changed.
   */
  public void setVisibleSections(boolean conversation, boolean settings, boolean forceSettings, boolean forceContent) {
    if (this.detailsPanel.setVisibleSections(conversation, settings, forceSettings, forceContent)) {
      this.container.layout(true, true);
    }

  }

  private void onSettingsClicked() {
    // Checks.notNull rejects a click that comes before setAgentSession has installed the menu.
    MenuPopups.show(this.settingsLink, Checks.notNull(this.modelSettingsMenu));
  }

  /**
   * Formats the stored text as a label and shortens it to the link's current pixel width,
   * measuring with a GC on the link. It escapes mnemonics and wraps the result in an anchor with
   * the same leading space the constructor uses. setText runs only when the markup differs, and
   * the GC is disposed even if a step throws.
   */
  private void refreshSettingsLabel() {
    GC gc = new GC(this.settingsLink);

    try {
      String label = TextFormatter.format(this.settingsLabelText, TextKind.label, this.container);
      String settingsText = " <a>" + Mnemonics.escape(TextShortener.INSTANCE.shorten(label, this.settingsLink.getSize().x, gc)) + "</a>";
      if (!this.settingsLink.getText().equals(settingsText)) {
        this.settingsLink.setText(settingsText);
      }
    } finally {
      gc.dispose();
    }

  }
}
