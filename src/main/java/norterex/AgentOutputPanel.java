/*
 * Builds and drives an agent conversation panel: a root stack switches between a centered notice
 * label and a vertical split. The split holds a read-only styled transcript above a prompt
 * composer with Start, Resume, Steer and Stop buttons. The constructor wires widgets, listeners
 * and a display-wide key filter, then refresh subscribes to the selected SessionState. Each pushed
 * PromptNode goes through applyState into the buttons, presets and prompt text, and a changed
 * transcript view goes through renderConversation into applyRendered, which diffs the new text
 * into the StyledText. resetState clears the shared rendering, animation and selection fields
 * before any switch, and suppressSync keeps programmatic prompt edits from being sent back to the
 * manager.
 */
package norterex;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;

import lombok.val;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Caret;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Agent panel with a prompt composer, command buttons and a read-only
 * {@link StyledText} output that shows the selected conversation.
 *
 * <p>The root stack shows either a page with a centered message label or a
 * vertical split with the output above and the prompt controls below.</p>
 */
public final class AgentOutputPanel {

    // Dependencies.
    private final @NotNull AppContext context;
    /**
     * Receives every request the panel makes for the selected conversation: state requests,
     * snapshots, typed text, presets, settings changes, queued runs and detach handling.
     */
    final @NotNull AgentConversationManager agentController;
    private final @NotNull ActionHandler actionHandler;
    /**
     * When null, the split weights fall back to 3:2 and are never saved. Otherwise they are read
     * from and written to this prefix plus ".outputWeight" and ".mainWeight".
     */
    private final @Nullable String settingsPrefix;
    private final @NotNull Composite parent;
    /**
     * Kept in a field so dispose can remove exactly this listener from the parent, which is not
     * disposed together with root.
     */
    private final @NotNull Listener parentHideListener;

    // Widget structure.
    private final @NotNull StackPane root;
    /**
     * Vertical split with the output page first (weight index 0) and the prompt pane second
     * (weight index 1), matching the order used by restoreWeights and saveWeights.
     */
    private final @NotNull SplitPane pageStack;
    private final @NotNull StackPane outputPage;
    private final @NotNull StackPane promptPane;
    private final @NotNull Composite promptComposite;
    private final @NotNull Composite messagePage;
    private final @NotNull Label titleLabel;
    private final @NotNull PromptText promptText;
    /**
     * Its change callback feeds onPromptChanged, which mirrors the typed text to the manager
     * unless suppressSync is set.
     */
    final @NotNull PromptEditor promptInput;
    private final @NotNull MicButton micControl;
    /**
     * Receives the prompt's insertText as its sink for recognized text, and refreshOutput so it
     * can re-apply the conversation state when its active flag changes what resolve returns.
     */
    private final @NotNull SpeechInputController speechInput;
    private final @NotNull PresetsSection presetsSection;
    /**
     * The menu is filled by a populator each time it opens, so it always reflects the current node
     * and promptHistory rather than a snapshot taken at construction.
     */
    private final @NotNull RadioGroup promptsMenu;

    // Conversation and text-structure state.
    private @Nullable PromptNode lastState;

    /**
     * Compared by identity with each update's view; the transcript is re-rendered only when the
     * view object or the session id changes.
     */
    private @Nullable TranscriptView transcriptView;

    /**
     * Session id of the transcript currently rendered; it is compared together with transcriptView
     * to detect a switch.
     */
    private @Nullable String conversationId;
    /**
     * Layout model produced by TranscriptLayout.update. It is null until a view arrives, and
     * toggling a section replaces it with the result of toggle.
     */
    @Nullable PromptList rendering;
    /**
     * Text, styles and per-line items currently shown in outputText. Its lineItems are looked up
     * with StyledText line indexes, so applyRendered must keep the map and the widget text in
     * step.
     */
    private @NotNull LineMap renderedOutput;
    /**
     * Read-only transcript widget. Its enabled state tracks whether it holds any characters; see
     * updateEnabled.
     */
    final @NotNull StyledText outputText;

    // Context menu and command controls.
    private @Nullable OutputBinder outputMenu;
    /**
     * Replaced with the conversation history's messages on every update and reset to an empty list
     * on each switch. It feeds both the prompts menu and the prompt menu visibility rule.
     */
    private @NotNull List<String> promptHistory;
    private final @NotNull ButtonAction startButtonAction;
    private final Button startButton;
    private final @NotNull ButtonAction resumeButtonAction;
    private final Button resumeButton;
    private final Button steerButton;
    private final Button stopButton;
    private final @NotNull ButtonAction steerButtonAction;
    private final @NotNull ButtonAction stopButtonAction;

    // Caret, highlight and focus state.
    private final @NotNull Caret outputCaret;
    /**
     * Bold copy of the output font that is passed to the paint routine for decorations. The panel
     * owns it and disposes it on widget disposal or in dispose.
     */
    private @Nullable Font outputFont;
    /**
     * Section id painted as highlighted. It is non-null only while the output has focus, no text
     * is selected and the caret sits on a line item.
     */
    private @Nullable String highlightedSection;
    /**
     * Set by focus in and focus out so updateCaret can drop the section highlight when the output
     * loses focus.
     */
    private boolean focused;
    /**
     * Replaced only by setAgent. Subscription callbacks and preset callbacks capture the value at
     * creation time and ignore work once this field points elsewhere.
     */
    @NotNull SessionState agentSelection;
    /**
     * Cleared at the start of every mouse press and set only when that press toggled a collapsible
     * section.
     */
    boolean pressedLine;

    // Subscription, animation timing and prompt synchronization.
    private @Nullable Runnable agentSubscription;
    /**
     * Cycles from 0 to 3 while any entry is in progress. It is passed to RenderSupport.render and
     * reset to 0 when the animation stops or the selection changes.
     */
    private int animationFrame;
    /**
     * Guards against queuing a second timer while one is already pending.
     */
    private boolean animationScheduled;
    /**
     * While true, prompt edits made by the panel itself are not forwarded to the manager;
     * runSilently sets and restores it.
     */
    private boolean suppressSync;
    /**
     * Supplies the commit and ref used in the new-session title; setAgent compares it with
     * Objects.equals.
     */
    private @Nullable AgentSpec agentSpec;
    /**
     * Markdown found under the pointer at MenuDetect time, used by the context menu's copy
     * entries; null when nothing was found or after a reset.
     */
    private @Nullable String menuTargetText;

    // Display key filter for the send shortcut.
    private @Nullable Display filterDisplay;
    /**
     * The same listener instance is used for addFilter and removeFilter, because the display
     * removes a filter by matching the listener it was given.
     */
    private final @NotNull Listener displayFilter;
    /**
     * Created once so that timerExec(-1, animationTask) cancels the very runnable that
     * scheduleAnimation queued.
     */
    private final @NotNull Runnable animationTask;

    /**
     * Composes the message page, the output page, the prompt controls and the agent command wiring.
     */
    public AgentOutputPanel(@NotNull final AppContext context,
                            @NotNull final Supplier<AgentPrompt> documentSupplier,
                            @NotNull final Composite parent,
                            @NotNull final ParentWindow parentWindow,
                            @Nullable final String settingsPrefix,
                            @NotNull final Consumer<Menu> agentSink,
                            @NotNull final Consumer<String> textConsumer,
                            @NotNull final AgentConversationManager manager,
                            @NotNull final ActionHandler actionHandler) {
        this.context = context;
        this.agentController = manager;
        // A fresh conversation handle comes from the manager before any widget exists; refresh at
        // the end of the constructor requests its state and subscribes to it.
        agentSelection = manager.createAgent();
        this.actionHandler = actionHandler;
        this.settingsPrefix = settingsPrefix;
        this.parent = parent;
        // Both start empty so the first applyRendered diffs against empty text and no lookup meets
        // a null map.
        renderedOutput = LineMap.empty();
        promptHistory = List.of();

        // The root stack holds two pages, messagePage and pageStack, and shows exactly one of them
        // on top.
        root = new StackPane(parent);

        this.messagePage = wrapComposite(root);
        titleLabel = createLabel(messagePage);
        pageStack = new SplitPane(root, SWT.VERTICAL);
        outputPage = new StackPane(pageStack);
        promptPane = new StackPane(pageStack);
        promptComposite = Layouts.createComposite(promptPane);
        promptText = new PromptText(promptComposite);
        promptText.setFont(UiServices.fonts().defaultFont());
        // The three callbacks are, in order, prompt change, save and the default command, which
        // picks Steer, Start or Resume through runDefaultAction.
        this.promptInput = new PromptEditor(promptComposite, this::onPromptChanged, this::saveAgent, this::runDefaultAction);

        // Keeps the prompt editor from shrinking below 300 by 100 pixels.
        Sizes.setMinimumSize(this.promptInput.getControl(), new Point(300, 100));
        // Hiding either the panel or its parent snapshots the selected conversation through
        // saveAgent, which does nothing once the panes are disposed.
        root.addListener(SWT.Hide, event -> saveAgent());
        this.parentHideListener = event -> saveAgent();
        parent.addListener(SWT.Hide, this.parentHideListener);

        micControl = new MicButton(promptComposite, "Mic");
        // The speech controller gets insertText to drop recognized text into the prompt,
        // refreshOutput to re-apply state, buildRunLabel for its label and isDisposed to stop work
        // after teardown.
        speechInput = new SpeechInputController(context, documentSupplier, parentWindow, promptPane, micControl,
                                             promptInput::insertText, this::refreshOutput,
                                             this::buildRunLabel, this::isDisposed);
        presetsSection = new PresetsSection(promptComposite, new CustomPanelHandler(this, Texts.localize("Custom"), parentWindow));
        promptsMenu = new RadioGroup("Prompts");
        val promptMenuButton = promptsMenu.createButton(promptComposite);
        // The populator runs on each opening and reads this.agentSelection at that moment. Chosen
        // templates go through submitRun, free text goes through submitText, and the last entry
        // calls the manager's flushPending for the selection.
        promptsMenu.setMenuPopulator(menu -> PromptMenus.populateGlobalPrompts(menu, this.agentSelection.getNode(), promptHistory,
                                                                      template -> submitRun(template, true),
                                                                      text -> submitText(text, true),
                                                                      () -> manager.flushPending(this.agentSelection)));

        val controlRow = RowBuilder.wrap(promptComposite);
        // The controls composite must exist before the buttons, because Buttons.create uses it as
        // their parent.
        val controls = (Composite) controlRow.build();
        startButtonAction = new StartAction(this, "  Start  ", manager, actionHandler);
        resumeButtonAction = new ResumeAction(this, "Resume", manager, actionHandler);
        steerButtonAction = new SteerAction(this, "Steer");
        stopButtonAction = new StopAction(this, "Stop", manager);
        startButton = Buttons.create(startButtonAction, controls);
        resumeButton = Buttons.create(resumeButtonAction, controls);
        steerButton = Buttons.create(steerButtonAction, controls);
        stopButton = Buttons.create(stopButtonAction, controls);

        // A newRow between each add places the four command buttons in separate rows of the
        // control column.
        controlRow.add(startButton);
        controlRow.newRow();
        controlRow.add(resumeButton);
        controlRow.newRow();
        controlRow.add(steerButton);
        controlRow.newRow();
        controlRow.add(stopButton);

        val vRow = RowBuilder.wrap(promptComposite);
        vRow.add(this.presetsSection.getControl());
        vRow.newRow();
        vRow.addAligned(promptText, CellAlignment.CENTER);
        vRow.newRow();
        vRow.add(promptMenuButton);
        vRow.newRow();
        vRow.add(micControl.getContainer());
        vRow.end();
        vRow.add(controls);
        vRow.end();
        // Two columns without equal widths; the built column grabs vertical space but no extra
        // horizontal space.
        promptComposite.setLayout(new GridLayout(2, false));
        vRow.build().setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));
        promptPane.setTopControl(promptComposite);

        val outputPage = Layouts.createComposite(this.outputPage);
        // Word wrap starts from the stored setting, default false. The "Wrap long lines" menu item
        // writes the same key.
        val wordWrap = context.settings().getBoolean("ai.agent.output.wordWrap", false);
        this.outputText = Layouts.create(outputPage, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.READ_ONLY);
        this.outputText.setFont(UiServices.fonts().outputFont());
        applyColors();
        // The widget's own caret is kept so updateCaret can detach it with setCaret(null) and
        // later restore it. The Dispose listener below disposes it explicitly.
        outputCaret = outputText.getCaret();
        this.outputText.setWordWrap(wordWrap);
        // The copy hook copies the whole transcript text, and only while a transcript view is
        // present.
        RenderSupport.attachCopy(outputText, () -> {
            if (transcriptView != null) {
                textConsumer.accept(transcriptView.text());
            }
        });
        // Made after the output font is set, so the bold copy matches that font's name and height.
        this.outputFont = copyFont(outputText);
        // MenuDetect fires before the context menu shows, so the target text is ready when
        // fillContextMenu builds the copy entries.
        this.outputText.addListener(SWT.MenuDetect, this::captureMenuTarget);
        val menuHandlers = new OutputMenuHandlers(agentSink, this::fillContextMenu);
        outputMenu = new OutputTextBinder(this, menuHandlers);
        outputMenu.attach(outputText);
        Hints.setLabel("Agent Output", this.outputText);
        this.outputText.getAccessible().addAccessibleControlListener(new CaretAccessibility(this));
        this.outputText.addListener(SWT.Paint, this::onPaint);
        this.outputText.addListener(SWT.MouseDown, this::onMouseDown);
        // Shows a hand cursor while the pointer is over a collapsible line; hoverRefresh toggles
        // it on and off.
        val hoverTracker = new HoverFeedback(this.outputText, SWT.CURSOR_HAND, 0);
        Listener hoverRefresh = event -> {
            val point = this.outputText.toControl(event.display.getCursorLocation());
            // Exit events and points outside the client area give null. Otherwise the pointer's
            // line index selects the item; for example, a pointer on the third visible text line
            // gives getLineIndex 2 and lineItems().get(2).
            val item = event.type == SWT.MouseExit || !this.outputText.getClientArea().contains(point) ? null : this.renderedOutput.lineItems().get(this.outputText.getLineIndex(point.y));
            hoverTracker.setActive(item != null && item.isCollapsible());
        };
        this.outputText.addListener(SWT.MouseMove, hoverRefresh);
        this.outputText.addListener(SWT.MouseEnter, hoverRefresh);
        this.outputText.addListener(SWT.MouseExit, hoverRefresh);
        // Also refreshed on Paint, because a re-render can change which line sits under a pointer
        // that has not moved.
        this.outputText.addListener(SWT.Paint, hoverRefresh);
        this.outputText.addListener(SWT.KeyDown, this::onKeyPress);
        // VerifyKey reaches the handler before StyledText acts on the key, so copy and the arrow
        // folding can cancel the default caret movement; Enter and Space are handled from KeyDown
        // above.
        this.outputText.addListener(ST.VerifyKey, this::onKeyDownEvent);
        this.outputText.addListener(ST.CaretMoved, this::onCaretMoved);
        this.outputText.addListener(SWT.FocusIn, this::onFocusIn);
        this.outputText.addListener(SWT.FocusOut, this::onFocusOut);
        // Releases the caret and the bold font and drops the menu reference when the output widget
        // goes away.
        this.outputText.addListener(SWT.Dispose, event -> {
            outputCaret.dispose();
            disposeFont();
            outputMenu = null;
        });
        // Keeps the output at least 700 by 360 pixels.
        Sizes.setMinimumSize(this.outputText, new Point(700, 360));
        ScrollFrame.create(outputPage).fill(this.outputText);
        this.outputPage.setTopControl(outputPage);
        // Restores the stored split weights; every later resize of the prompt pane writes the
        // current weights back.
        restoreWeights();
        promptPane.addListener(SWT.Resize, event -> saveWeights());
        root.setTopControl(pageStack);
        displayFilter = this::onSendShortcut;
        animationTask = this::tickAnimation;
        // One KeyDown filter on the whole display catches Ctrl or Cmd+Shift+Enter wherever focus
        // sits inside root.
        attachFilter(root.getDisplay());

        // Subscribes to the new conversation and then puts the message page on top;
        // showPane(false) is what brings the output and prompt split forward.
        refresh(false);
        showPane(true);
    }

    /**
     * Returns the top-level control of this panel.
     */
    public @NotNull Control getControl() {
        return this.root;
    }

    /**
     * Returns the selected agent conversation handle.
     */
    public @NotNull SessionState getSelection() {
        return this.agentSelection;
    }

    /**
     * Registers the panel's controls with the given section.
     */
    public void bindActions(@NotNull Section section) {
        // Adds the presets, the prompts menu, the mic button and all four command buttons to the
        // section, in that order.
        presetsSection.addSection(section);
        promptsMenu.bindTo(section);
        micControl.bindTo(section);
        section.add(startButton);
        section.add(resumeButton);
        section.add(steerButton);
        section.add(stopButton);
    }

    /**
     * Releases listeners, timers, menus, fonts and widgets owned by this panel.
     */
    public void dispose() {
        // The parent may already be disposed during shutdown, and removing a listener from a
        // disposed widget would fail.
        if (!parent.isDisposed()) {
            parent.removeListener(SWT.Hide, parentHideListener);
        }
        // Runs first so the conversation is snapshotted and the subscription and timer are
        // cancelled while the widgets still exist.
        resetState();
        speechInput.cancel();
        unsubscribeFilter();
        disposeMenu();
        disposeFont();
        if (!root.isDisposed()) {
            root.dispose();
        }
    }

    public void refresh(boolean manual) {
        // Clears all per-selection state, asks the manager for fresh state (manual passed through
        // unchanged) and subscribes again.
        resetState();
        agentController.requestState(agentSelection, manual);
        subscribeAgent();
    }

    /**
     * Switches to another agent conversation and starts following its updates.
     */
    public void setAgent(@NotNull SessionState agentSelection, @Nullable AgentSpec agentSpec) {
        // Switching to the same handle (by identity) with an equal spec is a no-op, so nothing is
        // reset or re-subscribed.
        if (this.agentSelection == agentSelection && Objects.equals(this.agentSpec, agentSpec)) {
            return;
        }
        // The outgoing conversation is snapshotted and unsubscribed before the fields point at the
        // new one.
        resetState();
        this.agentSelection = agentSelection;
        this.agentSpec = agentSpec;
        subscribeAgent();
    }

    /**
     * Returns whether the message page is on top instead of the output and prompt split.
     */
    public boolean isShowingMessage() {
        // True only while messagePage is the root's top control.
        return root.getTopControl() == messagePage;
    }

    /**
     * Shows the message page, or the split with the output and the prompt controls; a conversation
     * that ended in a notice shows the message page.
     */
    public void showPane(boolean showMessage) {
        // A terminal node forces the message page even when showMessage is false; redraw is
        // suspended so the swap does not flicker.
        runWithoutRedraw(() -> root.setTopControl(showMessage || agentSelection.getNode().isTerminal() ? messagePage : pageStack));
    }

    /**
     * Moves focus to the prompt input.
     */
    public void focusPrompt() {
        if (!isDisposed()) {
            promptInput.focus();
        }
    }

    /**
     * Scrolls the output to its end and moves focus to it.
     */
    public void focusOutput() {
        if (isDisposed()) {
            return;
        }
        // scrollToEnd also moves the caret to the end of the text, so focus lands at the latest
        // output.
        scrollToEnd(renderedOutput);
        outputText.setFocus();
    }

    /**
     * Stores the current state of the selected conversation.
     */
    public void saveAgent() {
        if (isDisposed()) {
            return;
        }
        // Does nothing after disposal, so the hide listeners and resetState can call it at any
        // time.
        agentController.snapshotState(agentSelection);
    }

    /**
     * Clears per-selection rendering, menu, animation, and text state.
     */
    private void resetState() {
        // Saving comes before clearing so the outgoing conversation's state is stored while
        // agentSelection still points at it.
        saveAgent();
        if (agentSubscription != null) {
            // Running the stored Runnable cancels the subscription; nulling it keeps a second
            // reset from running it again.
            agentSubscription.run();
            agentSubscription = null;
        }
        cancelAnimation();
        animationFrame = 0;
        menuTargetText = null;
        // Stops any speech work tied to the previous selection.
        speechInput.abort();
        lastState = null;
        conversationId = null;
        transcriptView = null;
        promptHistory = List.of();
        rendering = null;
        renderedOutput = LineMap.empty();
        // The output widget can already be gone when reset runs from dispose; the text, styles,
        // enabled state and caret are touched only while it exists.
        if (!outputText.isDisposed()) {
            outputText.setText("");
            outputText.setStyleRanges(new StyleRange[0]);
            updateEnabled();
            updateCaret();
        }
    }

    /**
     * Re-applies the selected conversation's current state without syncing the prompt back.
     */
    private void refreshOutput() {
        // Runs silently because applyState writes the prompt text, which must not be sent back to
        // the manager.
        runSilently(() -> applyState(agentSelection.getNode()));
    }

    /**
     * Follows the selected conversation until the subscription is cancelled.
     */
    private void subscribeAgent() {
        // The handle is captured locally so updates for a previously selected conversation are
        // dropped by the identity check below.
        val agentSelection = this.agentSelection;
        agentSubscription = agentSelection.subscribe(update -> {
            if (this.agentSelection != agentSelection || isDisposed()) {
                return;
            }
            runSilently(() -> {
                val selectedAgent = update.getUpdate();
                val previousAgent = lastState != null ? lastState.getUpdate() : null;
                // The transcriber is prepared on the first update with an agent and whenever the
                // agent type changes from the previous state.
                if (selectedAgent != null && (previousAgent == null || !previousAgent.getType().equals(selectedAgent.getType()))) {
                    speechInput.prepareTranscriber();
                }
                promptHistory = agentSelection.getHistory().getMessages();
                // The resolved state is applied only when it differs from the last one; prompt
                // menu visibility is still recomputed because promptHistory was just replaced.
                if (!update.resolve(speechInput.isActive()).equals(lastState)) {
                    applyState(update);
                }
                updatePromptVisibility(update.resolve(speechInput.isActive()));
                // The transcript is rebuilt when the view object or the session id changes; a null
                // view clears the layout and renders empty output.
                if (update.getView() != transcriptView || !Objects.equals(update.getSessionId(), conversationId)) {
                    transcriptView = update.getView();
                    conversationId = update.getSessionId();
                    if (update.getView() != null) {
                        renderConversation(new TranscriptUpdate(update.getView(), update.getSessionId()));
                    } else {
                        rendering = null;
                        applyRendered(LineMap.empty(), false);
                    }
                }
            });
        });
    }

    /**
     * Applies one conversation state to the prompt controls and command buttons.
     */
    private void applyState(@NotNull PromptNode update) {
        // The state is resolved against whether speech input is active, so the same node can yield
        // different button and prompt states during dictation.
        val state = update.resolve(speechInput.isActive());
        val previous = lastState;
        lastState = state;
        // A null previous state or a different session id counts as a new selection; several later
        // checks depend on this flag.
        val selectionReset = previous == null || !previous.getSessionId().equals(state.getSessionId());
        val buttonLayoutChanged = updateButtonVisibility(state.getStart(), state.getResume(), state.getSteer(), state.getStop());
        // Presets are rebuilt only when the selection, update, mode, settings or version differ.
        // The short-circuit on selectionReset keeps previous non-null for the later comparisons.
        val commandLayoutUnchanged = !selectionReset
                && Objects.equals(previous.getUpdate(), state.getUpdate())
                && Objects.equals(previous.getMode(), state.getMode())
                && previous.getOverrides().getSettings().equals(state.getOverrides().getSettings())
                && previous.getVersion() == state.getVersion();
        if (!commandLayoutUnchanged) {
            val actionAgent = agentSelection;
            // Preset callbacks act only while the panel is alive and the same handle still shows
            // the same session, so a click after switching conversations is ignored.
            final BooleanSupplier valid = () -> !isDisposed()
                    && agentSelection == actionAgent
                    && actionAgent.getNode().getSessionId().equals(state.getSessionId());
            presetsSection.update(state, context.services().agents(),
                               action -> {
                                   if (valid.getAsBoolean()) {
                                       agentController.sendPreset(actionAgent, action);
                                       saveAgent();
                                   }
                               },
                               change -> {
                                   if (valid.getAsBoolean()) {
                                       // The change is applied to the settings current at click
                                       // time, not the ones captured when the presets were built.
                                       agentController.sendSettings(actionAgent, change.apply(actionAgent.getNode().getOverrides().getSettings()));
                                       saveAgent();
                                   }
                               });
        }
        // A notice wins. Otherwise a missing update shows the fixed "No Agent conversation is
        // selected." text, and any other state leaves the label unchanged.
        val message = state.getNotice() != null ? state.getNotice() : state.getUpdate() == null ? "No Agent conversation is selected." : null;
        if (message != null) {
            setLabelText(titleLabel, message);
        }
        if (state.isTerminal()) {
            showPane(true);
        }
        // Callers always run this inside runSilently, so writing the override text does not echo a
        // sendText back to the manager.
        promptInput.setText(state.getUpdate() != null ? state.getOverrides().getText() : "");
        updateTitle(state);
        startButtonAction.setEnabled(state.getStart().isEnabled());
        resumeButtonAction.setEnabled(state.getResume().isEnabled());
        steerButtonAction.setEnabled(state.getSteer().isEnabled());
        stopButtonAction.setEnabled(state.getStop().isEnabled());
        promptInput.setPlaceholder(state.getPlaceholder());
        promptInput.setEditableState(state.isTextEditable());
        updatePromptVisibility(state);
        speechInput.refresh(state.isTextEditable(), state.isPending());
        // A relayout is needed only when button visibility or the preset block may have changed
        // size.
        if (buttonLayoutChanged || !commandLayoutUnchanged) {
            promptComposite.layout(true, true);
        }
        // The prompt is cleared once when pending begins: on a new selection, or when the previous
        // state was not pending. It stays untouched on later pending updates.
        if (state.isPending() && (selectionReset || !previous.isPending())) {
            promptInput.setText("");
        }
    }

    private void updatePromptVisibility(@NotNull PromptNode state) {
        val details = state.getDetails();
        // The menu has content when history is non-empty, the override text is not blank, or
        // details hold recent or global prompts. For example, empty history, blank text and null
        // details hide the menu.
        val ready = !promptHistory.isEmpty() || !state.getOverrides().getText().isBlank() || details != null && (!details.getRecentPrompts().isEmpty() || !details.getGlobalPrompts().isEmpty());
        promptsMenu.setVisible(state.getUpdate() != null && ready);
    }

    /**
     * Updates the visibility of the command buttons and returns whether any of them changed.
     */
    private boolean updateButtonVisibility(@NotNull VisibilityFlag startFlag, @NotNull VisibilityFlag resumeFlag,
                                           @NotNull VisibilityFlag steerFlag, @NotNull VisibilityFlag stopFlag) {
        val start = startFlag.isVisible();
        val resume = resumeFlag.isVisible();
        val steer = steerFlag.isVisible();
        val stop = stopFlag.isVisible();
        // Returns false without touching the widgets when all four flags already match, so
        // applyState can skip a relayout.
        if (startButton.getVisible() == start
                && resumeButton.getVisible() == resume
                && steerButton.getVisible() == steer
                && stopButton.getVisible() == stop) {
            return false;
        }
        startButton.setVisible(start);
        resumeButton.setVisible(resume);
        steerButton.setVisible(steer);
        stopButton.setVisible(stop);
        return true;
    }

    private void onSendShortcut(@NotNull Event event) {
        // The filter sees every KeyDown on the display; it acts only on an undeclined Ctrl or
        // Cmd+Shift+Enter while focus is inside root.
        if (!event.doit || isDisposed() || !isCtrlShiftEnter(event)
                || !FocusUtil.isFocused(root, true)) {
            return;
        }
        // Start is preferred over Resume, and each must be both visible and enabled; when neither
        // qualifies the key passes through untouched.
        val send = primaryAction();
        if (send == null) {
            return;
        }
        // Clearing doit and setting the type to None stops the key from reaching the focused
        // widget before the command runs.
        event.doit = false;
        event.type = SWT.None;
        send.run();
    }

    private void updateTitle(@NotNull PromptNode state) {
        // The same text serves as the display text and the tooltip, so long titles can still be
        // read in full.
        val stateText = describeState(state);
        promptText.setDisplayText(stateText);
        promptText.setToolTipText(stateText);
    }

    /**
     * Hands the selected conversation to the manager's detach handling for this panel's action handler.
     */
    final void persistAgent() {
        // Passes the selected conversation and this panel's action handler to the manager's detach
        // handling.
        agentController.detachHandler(agentSelection, actionHandler);
    }

    private void trackAction(@NotNull String name) {
        val update = agentSelection.getNode().getUpdate();
        if (update != null) {
            context.usage().track("agent." + update.getType().getName() + "." + name);
        }
    }

    void submitRun(@NotNull GlobalPrompt template, boolean restoreFocus) {
        // Order matters: the run is sent, the conversation is handed off, the prompt is cleared,
        // then the state is snapshotted; focus returns only when asked and the panel is alive.
        agentController.sendStatus(agentSelection, template);
        persistAgent();
        promptInput.setText("");
        saveAgent();
        if (restoreFocus && !isDisposed()) {
            promptInput.focus();
        }
    }

    void submitText(@NotNull String text, boolean restoreFocus) {
        // Same order as submitRun, but the free text is queued with queueText instead of a
        // template being sent.
        agentController.queueText(agentSelection, text);
        persistAgent();
        promptInput.setText("");
        saveAgent();
        if (restoreFocus && !isDisposed()) {
            promptInput.focus();
        }
    }

    private @NotNull String buildRunLabel() {
        val update = agentSelection.getNode().getUpdate();
        // With an update the label is "Run " followed by the session title for its type; without
        // one it is "Run Agent".
        return update != null ? "Run " + context.services().agents().sessionTitle(update.getType())
                : "Run Agent";
    }

    /**
     * Converts one conversation update into the rendered output and logs the time it took.
     */
    private void renderConversation(@NotNull TranscriptUpdate transcriptUpdate) {
        // Captured before the layout is replaced, so only the first render of a transcript scrolls
        // to the bottom.
        val hasPreviousRendering = rendering != null;
        // The previous layout is passed in, and the returned layout replaces it.
        rendering = TranscriptLayout.update(transcriptUpdate, rendering);

        // The logged time covers rendering and applying the text, not the layout update above.
        val startedAt = AgentTiming.startTiming();
        val renderedText = currentRendering();
        applyRendered(renderedText, !hasPreviousRendering);
        AgentTiming.logElapsed(startedAt, "display.render-and-apply",
                               "conversationId=" + transcriptUpdate.conversationId()
                                       + " runs=" + transcriptUpdate.view().getEntries().size()
                                       + " areas=" + Checks.notNull(rendering).getEntries().size()
                                       + " renderedCharacters=" + renderedText.text().length()
                                       + " styles=" + renderedText.styles(outputText).length
                                       + " initial=" + !hasPreviousRendering);
        // The new layout may have started or finished in-progress entries, so the timer is started
        // or stopped to match.
        updateAnimation();
    }

    /**
     * Applies new text and styles, redrawing only when the text, styles, or line items change.
     */
    void applyRendered(@NotNull LineMap next, boolean scrollToBottom) {
        val previousText = renderedOutput;
        val textChanged = !previousText.text().equals(next.text());
        val previousStyles = previousText.styles(outputText);
        val nextStyles = next.styles(outputText);
        val stylesChanged = !Arrays.equals(previousStyles, nextStyles);
        val annotationsChanged = !previousText.lineItems().equals(next.lineItems());
        // When neither the text nor the styles changed, only the map is swapped (its line items
        // may still differ) and the widget keeps its scroll position unless a bottom scroll was
        // asked for.
        if (!textChanged && !stylesChanged) {
            renderedOutput = next;
            if (scrollToBottom) {
                scrollToEnd(next);
            }
        } else {
            // The top pixel and whether the view sits at the end are read before the text changes,
            // because the replacement moves both.
            val previousTop = outputText.getTopPixel();
            val shouldKeepBottom = RenderSupport.isAtEnd(outputText);
            outputText.setRedraw(false);
            try {
                renderedOutput = next;
                // Diffs against the previous map's text, which must match what the widget shows
                // for the replaced range to land correctly.
                replaceText(previousText.text(), next.text());
                outputText.setStyleRanges(nextStyles);
                next.applyTo(outputText);
                // Three cases: an explicit request scrolls to the end, a view that was already at
                // the end follows new output, and any other view returns to its old top pixel.
                if (scrollToBottom) {
                    scrollToEnd(next);
                } else if (shouldKeepBottom) {
                    RenderSupport.scrollToBottom(outputText);
                } else {
                    outputText.setTopPixel(previousTop);
                }
                outputText.setHorizontalPixel(0);
            } finally {
                // Redraw is turned back on even if an exception is thrown.
                outputText.setRedraw(true);
            }
        }

        updateEnabled();
        updateCaret();
        // A change in line items alone still forces a repaint, since the paint decorations are
        // drawn from them.
        if (textChanged || stylesChanged || annotationsChanged) {
            outputText.redraw();
        }
    }

    /**
     * Enables the output only when it has text, and reapplies the theme colors when that changes.
     */
    private void updateEnabled() {
        // The output is enabled exactly when it holds at least one character; nothing is done when
        // the flag already matches.
        val contentAvailable = outputText.getCharCount() > 0;
        if (outputText.getEnabled() == contentAvailable) {
            return;
        }
        outputText.setEnabled(contentAvailable);
        // The background is reset before the theme colors are reapplied; a theme key that yields
        // null leaves the widget's default color in place.
        outputText.setBackground(null);
        applyColors();
    }

    private void applyColors() {
        // Each of the two theme colors is applied only when the theme provides it.
        val background = ColorTheme.getColor("agent.output.body.background", outputText.getDisplay());
        if (background != null) {
            ColorTheme.setBackground(background, outputText);
        }
        val foreground = ColorTheme.getColor("agent.output.body.foreground", outputText.getDisplay());
        if (foreground != null) {
            ColorTheme.setForeground(foreground, outputText);
        }
    }

    /**
     * Paints the output decorations, including the highlighted section.
     */
    private void onPaint(@NotNull Event event) {
        // Decorations come from the current map and are drawn with the bold font and the
        // highlighted section id.
        RenderSupport.paint(renderedOutput, outputText, outputFont, highlightedSection, event);
    }

    /**
     * Remembers the text under the context-menu location for the menu's copy entries.
     */
    private void captureMenuTarget(@NotNull Event event) {
        // Searches the current layout and map for the prompt markdown at the menu location; the
        // result may be null.
        menuTargetText = PromptTooltips.findPromptMarkdown(event, outputText, rendering, renderedOutput);
    }

    /**
     * Toggles the collapsible section under a left click.
     */
    private void onMouseDown(@NotNull Event event) {
        // The flag and caret are reset on every press, including presses that end up toggling
        // nothing.
        pressedLine = false;
        updateCaret();
        // Only the primary button acts, and only when a layout with at least one entry exists.
        if (event.button != 1 || rendering == null || rendering.getEntries().isEmpty()) {
            return;
        }
        // The clicked y coordinate maps to a widget line index, which indexes the map's line
        // items.
        val item = renderedOutput.lineItems().get(outputText.getLineIndex(event.y));
        if (item == null || !item.isCollapsible()) {
            return;
        }
        pressedLine = true;
        toggleItem(item);
    }

    /**
     * Handles copy and collapses or expands the current section with the left and right arrow keys.
     */
    private void onKeyDownEvent(@NotNull Event event) {
        if (!event.doit) {
            return;
        }
        // With a selection, copy takes the map's text for that range and consumes the key; without
        // one the key passes on to the default handling.
        if (isCopyKey(event)) {
            if (outputText.getSelectionCount() > 0) {
                copySelection();
                event.doit = false;
            }
            return;
        }
        val key = event.keyCode & SWT.KEY_MASK;
        val modifiers = event.stateMask & SWT.MODIFIER_MASK;
        // Any selection or modifier turns off arrow folding, so Shift+Arrow still extends the
        // selection and plain arrows outside headers still move the caret.
        if (outputText.getSelectionCount() > 0 || modifiers != 0) {
            return;
        }
        val item = currentItem();
        if (item == null || !item.isCollapsible()) {
            return;
        }
        // Left only collapses an expanded section and Right only expands a collapsed one, but
        // either arrow on a collapsible line is consumed so the caret stays on the header.
        if (key == SWT.ARROW_LEFT) {
            event.doit = false;
            if (item.isExpanded()) {
                toggleItem(item);
            }
        } else if (key == SWT.ARROW_RIGHT) {
            event.doit = false;
            if (!item.isExpanded()) {
                toggleItem(item);
            }
        }
    }

    /**
     * Toggles the current section on Enter or Space.
     */
    private void onKeyPress(@NotNull Event event) {
        // Keys with any modifier held never toggle sections.
        if (!event.doit || (event.stateMask & SWT.MODIFIER_MASK) != 0) {
            return;
        }
        val key = event.keyCode & SWT.KEY_MASK;
        // Space is matched by key code or by character; Enter includes the keypad Enter.
        if (!isEnterKey(event) && key != ' ' && event.character != ' ') {
            return;
        }
        val item = currentItem();
        // Toggling requires a collapsible item at the caret and any selection to lie on that
        // item's line alone.
        if (item == null || !item.isCollapsible() || !isSelectionWithin(item)) {
            return;
        }
        event.doit = false;
        toggleItem(item);
    }

    private boolean isSelectionWithin(@NotNull LineInfo item) {
        val selection = outputText.getSelection();
        // An empty selection always passes, so a bare caret on a header toggles.
        if (selection.x == selection.y) {
            return true;
        }
        val start = Math.min(selection.x, selection.y);
        val end = Math.max(selection.x, selection.y);
        // A selection outside the text bounds is rejected before any line lookup; past this check
        // the text holds at least one character, so the clamp bounds below are valid.
        if (start < 0 || end > outputText.getCharCount()) {
            return false;
        }
        val caret = Math.clamp(outputText.getCaretOffset(), 0, outputText.getCharCount() - 1);
        val lineIndex = outputText.getLineAtOffset(caret);
        // end - 1 is the last selected character; the max keeps it at start for one-character
        // selections. For example, selection 10..25 with a line break after offset 19 puts start
        // and lastOffset on different lines, so it fails.
        val lastOffset = Math.max(start, end - 1);
        return outputText.getLineAtOffset(start) == lineIndex
                && outputText.getLineAtOffset(lastOffset) == lineIndex
                && renderedOutput.lineItems().get(lineIndex) == item;
    }

    private void onCaretMoved(@NotNull Event event) {
        new RefreshWhenVisible(this, 0, false, outputText);
    }

    private void onFocusIn(@NotNull Event event) {
        // Focus changes update the caret and the section highlight, which is shown only while
        // focused.
        focused = true;
        updateCaret();
    }

    private void onFocusOut(@NotNull Event event) {
        focused = false;
        updateCaret();
    }

    /**
     * Toggles one collapsible section and notifies assistive technology.
     */
    private void toggleItem(@NotNull LineInfo item) {
        // Does nothing without a layout or for an item that cannot fold.
        if (rendering == null || !item.isCollapsible()) {
            return;
        }
        // toggle returns a new layout with the section's folded state flipped; the old layout is
        // not kept.
        rendering = rendering.toggle(item.sectionId());
        // the caret stays on the header, where Left and Right fold and unfold it again
        val caret = outputText.getCaretOffset();
        // Passing false keeps the current scroll position; text replacement can still move the
        // caret, so it is restored on the next line.
        applyRendered(currentRendering(), false);
        outputText.setCaretOffset(caret);
        // The animation is rechecked against the new layout.
        updateAnimation();
        // Screen readers are told that the value and state changed, since folding changes the text
        // at the caret.
        outputText.getAccessible().sendEvent(ACC.EVENT_VALUE_CHANGED, null);
        outputText.getAccessible().sendEvent(ACC.EVENT_STATE_CHANGED, null);
    }

    /**
     * Returns the line item at the caret, if any.
     */
    @Nullable
    final LineInfo currentItem() {
        // The empty checks also guarantee charCount is at least one, which keeps the clamp range
        // valid.
        if (renderedOutput.lineItems().isEmpty() || outputText.getCharCount() == 0) {
            return null;
        }
        // A caret at the very end is pulled back onto the last character; for example, with 50
        // characters a caret at 50 becomes 49 and maps to the last line.
        val caret = Math.clamp(outputText.getCaretOffset(), 0, outputText.getCharCount() - 1);
        val lineIndex = outputText.getLineAtOffset(caret);
        return renderedOutput.lineItems().get(lineIndex);
    }

    /**
     * Shows the caret only while text is selected or the caret is off a line item, and updates the
     * focused section highlight when it changes.
     */
    void updateCaret() {
        if (outputText.isDisposed()) {
            return;
        }

        val item = currentItem();
        // On a header line with nothing selected the caret is hidden and the section highlight
        // marks the position instead.
        val selectionVisible = outputText.isTextSelected() || item == null;
        outputText.setCaret(selectionVisible ? outputCaret : null);
        // The highlight follows the caret's section only while the output has focus and no text is
        // selected.
        val section = focused && !outputText.isTextSelected() && item != null ? item.sectionId() : null;
        // Repaint and accessibility events fire only when the highlighted section actually
        // changes.
        if (Objects.equals(highlightedSection, section)) {
            return;
        }
        highlightedSection = section;
        outputText.redraw();
        outputText.getAccessible().sendEvent(ACC.EVENT_VALUE_CHANGED, null);
        outputText.getAccessible().sendEvent(ACC.EVENT_STATE_CHANGED, null);
    }

    /**
     * Copies the text of the current selection.
     */
    final void copySelection() {
        val selection = outputText.getSelection();
        // An empty selection copies nothing.
        if (selection.x == selection.y) {
            return;
        }
        // Copies the map's text for the selected offsets rather than reading the widget directly.
        UiServices.copy(renderedOutput.textBetween(selection.x, selection.y), null);
    }

    private void fillContextMenu(@NotNull Menu menu) {
        // The copy entries use the markdown captured at MenuDetect, then come Collapse All and the
        // word-wrap check item.
        PromptTooltips.copyMarkdown(menu, menuTargetText);
        menu.addSeparator();
        menu.addAction(new CollapseAllAction(this, "Collapse All"));
        menu.addAction(MenuItems.checkItem("Wrap long lines", outputText.getWordWrap(), checked -> {
            val wrap = !checked;
            outputText.setWordWrap(wrap);
            // The chosen wrap value is stored under the same key the constructor reads, so it
            // survives a rebuild of the panel.
            context.settings().setBoolean("ai.agent.output.wordWrap", wrap);
        }));
    }

    private void runDefaultAction() {
        ButtonAction action;
        // A visible Steer button wins regardless of its enabled state; otherwise Start, then
        // Resume, is chosen when visible and enabled, and nothing runs if neither qualifies.
        if (steerButton.getVisible()) {
            action = steerButtonAction;
        } else {
            action = primaryAction();
        }
        if (action != null) {
            action.run();
        }
    }

    private boolean canResume() {
        return resumeButton.getVisible() && resumeButtonAction.isEnabled();
    }

    private boolean canStart() {
        return startButton.getVisible() && startButtonAction.isEnabled();
    }

    /**
     * Shared by the send shortcut and runDefaultAction, so both pick the same command.
     */
    private @Nullable ButtonAction primaryAction() {
        if (canStart()) {
            return startButtonAction;
        }
        if (canResume()) {
            return resumeButtonAction;
        }
        return null;
    }

    private void scrollToEnd(@NotNull LineMap lineMap) {
        val end = lineMap.text().length();
        // Setting the selection to the text length collapses it to a caret at the end before
        // scrolling.
        outputText.setSelection(end);
        RenderSupport.scrollToBottom(outputText);
        outputText.setHorizontalPixel(0);
    }

    /**
     * Installs the display key filter that handles the send shortcut.
     */
    private void attachFilter(@NotNull Display next) {
        // Only the first display is recorded; later calls are ignored until unsubscribeFilter
        // clears the field.
        if (filterDisplay != null) {
            return;
        }
        filterDisplay = next;
        filterDisplay.addFilter(SWT.KeyDown, displayFilter);
    }

    /**
     * Removes the key filter from the display it was added to.
     */
    private void unsubscribeFilter() {
        val stored = filterDisplay;
        // The field is cleared first so a second dispose is a no-op; removal is skipped when the
        // display is already gone.
        filterDisplay = null;
        if (stored != null && !stored.isDisposed()) {
            stored.removeFilter(SWT.KeyDown, displayFilter);
        }
    }

    /**
     * Replaces only the changed range of the text, scrolling to the top first when lines were removed.
     */
    private void replaceText(@NotNull String oldText, @NotNull String newText) {
        // The diff yields one replaced range. For example, old "a\nb\nc" and new "a\nb" has fewer
        // newlines, so the view first scrolls to the top and then the tail is removed.
        val change = RenderSupport.diff(oldText, newText);
        if (change.hasChanges()) {
            if (NullableStrings.count(newText, '\n') < NullableStrings.count(oldText, '\n')) {
                outputText.setTopPixel(0);
            }
            outputText.replaceTextRange(change.start(), change.length(), change.replacement());
        }
    }

    final @NotNull LineMap currentRendering() {
        // Callers must hold a non-null layout; Checks.notNull guards the call.
        return RenderSupport.render(Checks.notNull(rendering), animationFrame);
    }

    /**
     * Runs the animation timer only while the rendered output contains work in progress.
     */
    final void updateAnimation() {
        // Stops the timer and resets the frame as soon as no entry is in progress.
        if (!isInProgress()) {
            cancelAnimation();
            animationFrame = 0;
            return;
        }
        scheduleAnimation();
    }

    private void onPromptChanged() {
        // Changes made inside runSilently are ignored; user typing sends the whole prompt text to
        // the manager.
        if (suppressSync) {
            return;
        }
        agentController.sendText(agentSelection, promptInput.getText());
    }

    private boolean isInProgress() {
        // True when any layout entry is IN_PROGRESS; a null layout counts as idle.
        return rendering != null && rendering.getEntries().stream()
                .anyMatch(area -> area.getState() == RunState.IN_PROGRESS);
    }

    private void scheduleAnimation() {
        // Skips when a tick is already queued or the widget is gone.
        if (animationScheduled || outputText.isDisposed()) {
            return;
        }
        animationScheduled = true;
        // A one-shot 200 ms timer; tickAnimation queues the next one, giving five frames per
        // second.
        outputText.getDisplay().timerExec(200, animationTask);
    }

    private void cancelAnimation() {
        animationScheduled = false;
        if (!outputText.isDisposed()) {
            // A negative delay cancels the pending run of the same animationTask.
            outputText.getDisplay().timerExec(-1, animationTask);
        }
    }

    private void tickAnimation() {
        // The flag is cleared first so the scheduleAnimation call at the end can queue the next
        // tick.
        animationScheduled = false;
        if (isDisposed() || !isInProgress()) {
            return;
        }
        // floorMod keeps the frame in 0..3, so the sequence runs 0, 1, 2, 3, 0.
        animationFrame = Math.floorMod(animationFrame + 1, 4);
        // Re-renders the current layout with the new frame without moving the scroll position.
        applyRendered(currentRendering(), false);
        scheduleAnimation();
    }

    private void disposeFont() {
        // Nulling the field after disposal keeps the Dispose listener and dispose from disposing
        // the font twice.
        if (outputFont != null) {
            outputFont.dispose();
            outputFont = null;
        }
    }

    private void disposeMenu() {
        // Nulling the field keeps a repeated dispose from disposing the menu twice.
        if (outputMenu != null) {
            outputMenu.dispose();
            outputMenu = null;
        }
    }

    private void runWithoutRedraw(@NotNull Runnable operation) {
        // Redraw is switched off and back on only while root exists; the finally block restores it
        // even if the operation throws.
        setRedrawSafe(root, false);
        try {
            operation.run();
        } finally {
            setRedrawSafe(root, true);
        }
    }

    private void runSilently(@NotNull Runnable operation) {
        // The previous value is restored rather than set to false, so nested silent runs keep the
        // outer suppression.
        val previous = suppressSync;
        suppressSync = true;
        try {
            operation.run();
        } finally {
            suppressSync = previous;
        }
    }

    final boolean isDisposed() {
        // True once either pane is disposed; most entry points check it before touching widgets or
        // the manager.
        return promptPane.isDisposed() || outputPage.isDisposed();
    }

    private void restoreWeights() {
        if (settingsPrefix == null) {
            // Without a prefix the output gets three parts and the prompt two, which is 60% and
            // 40% of the height.
            pageStack.setWeights(new int[]{3, 2});
            return;
        }
        // Stored values use the same defaults of 3 and 2 when a key is missing.
        pageStack.setWeights(new int[]{context.settings().getInt(settingsPrefix + ".outputWeight", 3),
                                       context.settings().getInt(settingsPrefix + ".mainWeight", 2)});
    }

    private void saveWeights() {
        if (settingsPrefix == null || isDisposed()) {
            return;
        }
        val weights = pageStack.getWeights();
        // Weights are saved only when the split has exactly its two children.
        if (weights.length != 2) {
            return;
        }
        context.settings().setInt(settingsPrefix + ".mainWeight", weights[1]);
        context.settings().setInt(settingsPrefix + ".outputWeight", weights[0]);
    }

    private @NotNull String describeState(@NotNull PromptNode state) {
        val runInfo = state.getStored();
        // Modes other than LIVE and STORED get a new-session title built from the agent type and
        // the spec's commit and ref.
        if (state.getMode() != LoadKind.LIVE && state.getMode() != LoadKind.STORED) {
            val update = state.getUpdate();
            return update == null
                    ? "New Session"
                    : PromptFormat.newSessionName(context.services().agents().sessionTitle(update.getType()),
                                                  agentSpec != null ? agentSpec.commit() : null, agentSpec != null ? agentSpec.ref() : null);
        }
        // A missing record or a time of zero or less leaves the start time empty; otherwise it is
        // formatted with the application's date formatter.
        val start = runInfo != null && runInfo.getTime() > 0L ? context.dates().formatter().format(new Date(runInfo.getTime())) : null;
        val view = state.getView();
        // The layout is rebuilt from scratch with no previous layout, only to take the first
        // entry's markdown for the label.
        val runs = view != null ? TranscriptLayout.update(new TranscriptUpdate(view, state.getSessionId()), null).getEntries() : List.<PromptEntry>of();
        // LIVE and STORED states are expected to carry an update, and Checks.notNull enforces that
        // before its type is read.
        return PromptFormat.formatSessionLabel(context.services().agents().sessionTitle(Checks.notNull(state.getUpdate()).getType()),
                                     state.getOverrides().getSettings().getModel(),
                                     state.getOverrides().getSettings().getReasoningEffort(),
                                     start,
                                     runs.isEmpty() ? "" : runs.getFirst().getMarkdown(),
                                     runInfo != null ? runInfo.getName() : null);
    }

    private static boolean isCopyKey(@NotNull Event event) {
        val key = event.keyCode & SWT.KEY_MASK;
        // Exactly MOD1 with C in either case; MOD1 is Command on macOS and Ctrl elsewhere, and any
        // extra modifier disqualifies the key.
        return (event.stateMask & SWT.MODIFIER_MASK) == SWT.MOD1 && Character.toUpperCase((char) key) == 'C';
    }

    private static boolean isCtrlShiftEnter(@NotNull Event event) {
        // Requires exactly MOD1 plus Shift; any other modifier held as well disqualifies the key.
        return (event.stateMask & SWT.MODIFIER_MASK) == (SWT.MOD1 | SWT.SHIFT) && isEnterKey(event);
    }

    private static void setRedrawSafe(@NotNull Control control, boolean enabled) {
        if (!control.isDisposed()) {
            control.setRedraw(enabled);
        }
    }

    private static boolean isEnterKey(@NotNull Event event) {
        val key = event.keyCode & SWT.KEY_MASK;
        return key == SWT.CR || key == SWT.KEYPAD_CR;
    }

    private static @NotNull Composite wrapComposite(@NotNull Composite outer) {
        return Layouts.createComposite(outer);
    }

    private static @NotNull Label createLabel(@NotNull Composite parent) {
        // The label wraps and is centered in the middle fill column of a three-column layout whose
        // natural-width outer columns pad it.
        val label = new Label(parent, SWT.CENTER | SWT.WRAP);
        label.setFont(UiServices.fonts().titleFont());
        val layout = SettingsPanelLayout.create(parent);
        layout.addNaturalColumn();
        layout.addFillColumn();
        layout.addNaturalColumn();
        layout.place(label, layout.addRow(), 1);
        return label;
    }

    private static void setLabelText(@NotNull Label label, @NotNull String text) {
        // Unchanged text is skipped so the parent is not laid out again for nothing.
        if (Objects.equals(label.getText(), text)) {
            return;
        }
        label.setText(text);
        label.getParent().requestLayout();
    }

    /**
     * Each FontData keeps its name and height with the style set to bold; the caller owns the new
     * font and must dispose it.
     */
    private static @NotNull Font copyFont(@NotNull StyledText text) {
        val source = text.getFont().getFontData();
        val fontData = new FontData[source.length];
        for (int index = 0; index < source.length; index++) {
            fontData[index] = new FontData(source[index].getName(), source[index].getHeight(), SWT.BOLD);
        }
        return new Font(text.getDisplay(), fontData);
    }
}
