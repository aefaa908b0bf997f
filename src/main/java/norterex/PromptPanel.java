package norterex;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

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
    private final LevelMeterTimer meterTimer;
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
    @Nullable
    private ButtonAction currentAction;
    @Nullable
    MenuPopulator pendingSession;
    private boolean steering;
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
        container = Composites.createPlain( parent );
        WidgetStyle.apply( "inherit", container );

        promptsAction = new PromptsAction( this, "Prompts" );
        promptsAction.setImage( com.syntevo.norterex.Icons.getPromptsIcon() );
        promptsAction.setToolTipText( "Prompts" );
        promptsAction.setEnabled( false );
        promptControl = createRecordControl( container, promptsAction );

        recordAction = ButtonAction.create( "Mic", () -> {
        } );
        recordAction.setImage( com.syntevo.norterex.Icons.getMicrophoneIcon() );
        recordAction.setToolTipText( "Record a prompt" );
        recordAction.setEnabled( false );

        recordControl = createRecordControl( container, recordAction );
        meterTimer = new LevelMeterTimer( recordControl, 0L, this::onLevel );

        steerAction = createAction( "Steer conversation", () -> steerTarget, com.syntevo.norterex.Icons.getSteerIcon() );
        conversationAction = createAction( "Start conversation", () -> currentAction, com.syntevo.norterex.Icons.getStartIcon() );
        toolbar = ToolBarBuilder.create( container );
        WidgetStyle.apply( "inherit", toolbar.getControl() );
        refreshToolbar();

        SlotLayout layout = SlotLayout.create( container );
        layout.add( promptControl );
        layout.add( recordControl );
        layout.add( toolbar.getControl() );

        PropertyListener enabledListener = state -> {
            if ( "Enabled".equals( state ) && !container.isDisposed() ) {
                refreshActions();
            }
        };
        startAction.addListener( enabledListener );
        resumeAction.addListener( enabledListener );
        steerTarget.addListener( enabledListener );
        stopAction.addListener( enabledListener );
        container.addListener( 12, event -> {
            startAction.removeListener( enabledListener );
            resumeAction.removeListener( enabledListener );
            steerTarget.removeListener( enabledListener );
            stopAction.removeListener( enabledListener );
            meterTimer.setRunning( false );
        } );
        refreshActions();
    }

    @Override
    @NotNull
    public Control getControl() {
        Control result = recordControl;
        return result;
    }

    @Override
    public void update( @NotNull String text, boolean available, boolean active, @NotNull String description ) {
        Clipboard.checkThread();
        recordAction.setText( text );
        recordAction.setToolTipText( description );
        recordAction.setEnabled( available );
        recording = active;
        if ( recording ) {
            meterTimer.setRunning( true );
            meterTimer.trigger();
        } else {
            meterTimer.setRunning( false );
            recordAction.setImage( com.syntevo.norterex.Icons.getMicrophoneIcon() );
        }
    }

    @Override
    public void reset() {
        Clipboard.checkThread();
        recording = false;
        meterTimer.setRunning( false );
        recordAction.setImage( com.syntevo.norterex.Icons.getMicrophoneIcon() );
    }

    @Override
    public boolean isAvailable() {
        return recordAction.isEnabled();
    }

    @NotNull
    Control getContainer() {
        Composite result = container;
        return result;
    }

    void runCurrent() {
        if ( steering ) {
            steerAction.run();
        } else if ( currentAction != null && currentAction != stopAction ) {
            currentAction.run();
        }
    }

    boolean updateState( boolean canStart, boolean canResume, boolean activeUntilResponse, boolean questionState ) {
        boolean stopping = currentAction == stopAction;
        currentAction = questionState ? stopAction : canStart ? startAction : canResume ? resumeAction : null;
        String label = questionState ? "Stop conversation" : canResume ? "Resume conversation" : "Start conversation";
        conversationAction.setText( label );
        conversationAction.setToolTipText( label );
        if ( stopping != questionState ) {
            conversationAction.setImage( questionState ? com.syntevo.norterex.Icons.getStopIcon() : com.syntevo.norterex.Icons.getStartIcon() );
        }
        boolean changed = steering != activeUntilResponse;
        if ( changed ) {
            steering = activeUntilResponse;
            refreshToolbar();
        }
        refreshActions();
        return changed;
    }

    void setSession(
            @Nullable AgentConversation session,
            @NotNull List<GlobalPrompt> globalPrompts,
            boolean spellingSupported,
            @NotNull Consumer<GlobalPrompt> usePrompt,
            @NotNull Consumer<GlobalPrompt> changeUseCount,
            @NotNull Runnable openSettings
    ) {
        List<GlobalPrompt> prompts = List.copyOf( globalPrompts );
        pendingSession = menu -> {
            if ( session != null )
                PromptMenus.populateGlobalPrompts( menu, session, prompts, usePrompt, changeUseCount, openSettings );
        };
        PromptContext data = session != null ? session.getContext() : null;
        boolean enabled = !prompts.isEmpty() || session != null && !session.getPrompt().getText().isBlank()
                          || data != null && (!data.getFiles().isEmpty() || !data.getSelections().isEmpty());
        promptsAction.setEnabled( spellingSupported && enabled );
    }

    private void refreshToolbar() {
        toolbar.fill( li -> {
            if ( steering )
                li.add( steerAction );
            li.add( conversationAction );
        } );
    }

    private void refreshActions() {
        conversationAction.updateEnabled();
        steerAction.updateEnabled();
    }

    private void onLevel( @Nullable SoundLevel level ) {
        if ( !recordControl.isDisposed() && recording && level != null ) {
            recordAction.setImage( new LevelIcon( level ) );
        }
    }

    @NotNull
    private static Control createRecordControl( @NotNull Composite parent, @NotNull ButtonAction action ) {
        ToolBarBuilder toolbar = ToolBarBuilder.create( parent );
        toolbar.fill( li -> li.add( action ) );
        WidgetStyle.apply( "inherit", toolbar.getControl() );
        Control result = toolbar.getControl();
        return result;
    }

    @NotNull
    private static ButtonAction createAction( @NotNull String text, @NotNull Supplier<ButtonAction> target, @NotNull IconSource image ) {
        ButtonAction action = new DelegatingAction( text, target );
        action.setImage( image );
        action.setToolTipText( text );
        action.updateEnabled();
        return action;
    }

}
