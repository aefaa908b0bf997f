/*
 * Builds a row of three slots: a prompts-menu button, a microphone button and a toolbar with the
 * steer and conversation buttons. The latter two are DelegatingActions that read steerTarget and
 * currentAction on every call, so updateState only reassigns currentAction and steering, then
 * refreshes. Listeners on the four actions passed in keep enabled states current and are removed
 * when the container is disposed. As a SpeechInputView, update and reset drive the microphone's
 * label, enabled state and animation; setSession supplies the prompts menu.
 */
package norterex;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Prompt tool bar with the prompts menu, prompt recording and the conversation actions.
 */
final class PromptPanel implements SpeechInputView {

    @NotNull
    private final Composite container;
    @NotNull
    final Control promptControl;
    @NotNull
    private final Control recordControl;
    @NotNull
    private final ImageAnimator recordAnimator;
    @NotNull
    private final ToolBarBuilder toolbar;
    @NotNull
    private final ButtonAction promptsAction;
    @NotNull
    private final ButtonAction recordAction;
    @NotNull
    private final ButtonAction conversationAction;
    @NotNull
    private final ButtonAction steerAction;
    @NotNull
    private final ButtonAction startAction;
    @NotNull
    private final ButtonAction resumeAction;
    @NotNull
    private final ButtonAction stopAction;
    /**
     * Target of the conversation button: stopAction, startAction, resumeAction, or null when none
     * can run; starts as startAction until updateState runs.
     */
    @Nullable
    private ButtonAction currentAction;
    /**
     * Null until setSession runs; the prompts action stays disabled until then, and PromptsAction
     * fails Checks.notNull if run without it.
     */
    @Nullable
    MenuPopulator promptsMenu;
    /**
     * Whether the steer button is shown and whether runCurrent steers instead of running
     * currentAction.
     */
    private boolean steering;
    /**
     * Set by update and cleared by reset; onFrame ignores frames while it is false, so a late
     * frame cannot replace the idle icon.
     */
    private boolean recording;

    PromptPanel(
            @NotNull Composite parent,
            @NotNull ButtonAction startAction,
            @NotNull ButtonAction resumeAction,
            @NotNull ButtonAction steerTarget,
            @NotNull ButtonAction stopAction
    ) {
        this.startAction = startAction;
        this.resumeAction = resumeAction;
        this.stopAction = stopAction;
        currentAction = startAction;
        container = Layouts.createComposite( parent );
        container.setBackgroundMode( SWT.INHERIT_DEFAULT );

        promptsAction = new PromptsAction( this, "Prompts" );
        promptsAction.setImage( com.syntevo.norterex.Icons.getPromptsIcon() );
        promptsAction.setToolTip( "Prompts" );
        promptsAction.setEnabled( false );
        promptControl = createActionControl( container, promptsAction );

        // The microphone action's own body does nothing; its label, tooltip and enabled state come
        // from update.
        recordAction = ButtonAction.create( "Mic", () -> {
        } );
        recordAction.setImage( com.syntevo.norterex.SpeechIcons.get( true ) );
        recordAction.setToolTip( "Record a prompt" );
        recordAction.setEnabled( false );

        recordControl = createActionControl( container, recordAction );
        recordAnimator = new ImageAnimator( recordControl, 0L, this::onFrame );

        steerAction = createAction( "Steer conversation", () -> steerTarget, com.syntevo.norterex.Icons.getSteerIcon() );
        // The supplier reads the field on every call, so reassigning currentAction retargets this
        // button without rebuilding it.
        conversationAction = createAction( "Start conversation", () -> currentAction, com.syntevo.norterex.Icons.getStartIcon() );
        toolbar = ToolBarBuilder.create( container );
        toolbar.getControl().setBackgroundMode( SWT.INHERIT_DEFAULT );
        refreshToolbar();

        SlotLayout layout = SlotLayout.create( container );
        layout.add( promptControl );
        layout.add( recordControl );
        layout.add( toolbar.getControl() );

        // Skips refreshes once the container is disposed, since the actions listened to can still
        // fire.
        Runnable enabledListener = () -> {
            if ( !container.isDisposed() ) {
                refreshActions();
            }
        };
        startAction.addListener( enabledListener );
        resumeAction.addListener( enabledListener );
        steerTarget.addListener( enabledListener );
        stopAction.addListener( enabledListener );
        // Unregisters from the four actions and stops the animation, so they no longer call into
        // the disposed panel.
        container.addListener( SWT.Dispose, event -> {
            startAction.removeListener( enabledListener );
            resumeAction.removeListener( enabledListener );
            steerTarget.removeListener( enabledListener );
            stopAction.removeListener( enabledListener );
            recordAnimator.setEnabled( false );
        } );
        refreshActions();
    }

    @Override
    @NotNull
    public Control getControl() {
        return recordControl;
    }

    @Override
    public void update( @NotNull String text, boolean available, boolean active, @NotNull String description ) {
        Checks.assertUiThread();
        recordAction.setLabel( text );
        recordAction.setToolTip( description );
        recordAction.setEnabled( available );
        // Set before the animator starts so its frames pass the recording check in onFrame.
        recording = active;
        if ( recording ) {
            recordAnimator.setEnabled( true );
            recordAnimator.start();
        } else {
            recordAnimator.setEnabled( false );
            recordAction.setImage( com.syntevo.norterex.SpeechIcons.get( true ) );
        }
    }

    @Override
    public void reset() {
        Checks.assertUiThread();
        recording = false;
        recordAnimator.setEnabled( false );
        recordAction.setImage( com.syntevo.norterex.SpeechIcons.get( true ) );
    }

    @Override
    public boolean isAvailable() {
        return recordAction.isEnabled();
    }

    @NotNull
    Control getContainer() {
        return container;
    }

    /**
     * Steering takes precedence, and stopAction is never run from here; example: steering false
     * with currentAction stopAction does nothing.
     */
    void runCurrent() {
        if ( steering ) {
            steerAction.run();
        } else if ( currentAction != null && currentAction != stopAction ) {
            currentAction.run();
        }
    }

    /**
     * Chooses currentAction with priority stop, start, resume, falling back to the Start label
     * when nothing can run. The icon changes only when the stop state flips against the previous
     * currentAction. Returns true only when steer visibility changed and the toolbar was rebuilt.
     * Example: start false, resume true, steer true, stop false, steering previously false gives
     * resumeAction, label Resume conversation, unchanged start icon, and true.
     */
    boolean updateState( boolean canStart, boolean canResume, boolean canSteer, boolean canStop ) {
        boolean stopping = currentAction == stopAction;
        currentAction = canStop ? stopAction : canStart ? startAction : canResume ? resumeAction : null;
        String label = canStop ? "Stop conversation" : !canStart && canResume ? "Resume conversation" : "Start conversation";
        conversationAction.setLabel( label );
        conversationAction.setToolTip( label );
        if ( stopping != canStop ) {
            conversationAction.setImage( canStop ? com.syntevo.norterex.Icons.getStopIcon() : com.syntevo.norterex.Icons.getStartIcon() );
        }
        boolean changed = steering != canSteer;
        if ( changed ) {
            steering = canSteer;
            refreshToolbar();
        }
        refreshActions();
        return changed;
    }

    void setSession(
            @Nullable PromptNode node,
            @NotNull List<String> steeringHistory,
            boolean agentKnown,
            @NotNull Consumer<GlobalPrompt> usePrompt,
            @NotNull Consumer<String> useSteering,
            @NotNull Runnable savePrompt
    ) {
        // List.copyOf takes an immutable snapshot, so later changes to the caller's history leave
        // the menu unchanged; it throws on null elements.
        List<String> prompts = List.copyOf( steeringHistory );
        promptsMenu = menu -> {
            if ( node != null )
                PromptMenus.populateGlobalPrompts( menu, node, prompts, usePrompt, useSteering, savePrompt );
        };
        PromptDetails details = node != null ? node.getDetails() : null;
        // && binds tighter than ||: enabled for steering history, non-blank override text on the
        // node, or any recent or global prompts; example: empty history and null node gives false.
        boolean enabled = !prompts.isEmpty() || node != null && !node.getOverrides().getText().isBlank()
                          || details != null && (!details.getRecentPrompts().isEmpty() || !details.getGlobalPrompts().isEmpty());
        promptsAction.setEnabled( agentKnown && enabled );
    }

    /**
     * Rebuilds the toolbar; while steering, the steer button precedes the conversation button.
     */
    private void refreshToolbar() {
        toolbar.fill( actions -> {
            if ( steering )
                actions.add( steerAction );
            actions.add( conversationAction );
        } );
    }

    private void refreshActions() {
        conversationAction.updateEnabled();
        steerAction.updateEnabled();
    }

    private void onFrame( @Nullable AnimationFrame frame ) {
        if ( !recordControl.isDisposed() && recording && frame instanceof ImageFrame image ) {
            recordAction.setImage( image.getImage() );
        }
    }

    /**
     * Wraps one action in its own toolbar so SlotLayout can place it as a separate slot.
     */
    @NotNull
    private static Control createActionControl( @NotNull Composite parent, @NotNull ButtonAction action ) {
        ToolBarBuilder toolbar = ToolBarBuilder.create( parent );
        toolbar.fill( actions -> actions.add( action ) );
        toolbar.getControl().setBackgroundMode( SWT.INHERIT_DEFAULT );
        return toolbar.getControl();
    }

    /**
     * Takes its enabled state from the current target right away, before any listener fires.
     */
    @NotNull
    private static ButtonAction createAction( @NotNull String text, @NotNull Supplier<ButtonAction> target, @NotNull Image image ) {
        ButtonAction action = new DelegatingAction( text, target );
        action.setImage( image );
        action.setToolTip( text );
        action.updateEnabled();
        return action;
    }

}
