/*
 * Runs before the application exits. With no Agent process running, it quits at once; otherwise it
 * asks the user to confirm, stops all processes and waits for them before quitting. Both waits run
 * nested event loops on the UI thread. The method therefore returns only after the dialog closes
 * and, when exit was confirmed, after the processes are gone or the display is disposed. The quit
 * action runs at most once, and only when exit may continue.
 */
package norterex;

import java.util.concurrent.Executor;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * Exit handling for running Agent processes.
 */
public final class AgentExitGuard {
    private final @NotNull AgentProcessService agentService;
    private final @NotNull QuitHandler quitAction;
    private final @NotNull Executor uiExecutor;

    public AgentExitGuard(
            final @NotNull AgentProcessService agentService,
            final @NotNull QuitHandler quitAction,
            final @NotNull Executor uiExecutor) {
        this.agentService = agentService;
        this.quitAction = quitAction;
        this.uiExecutor = uiExecutor;
    }

    /**
     * Confirms whether running Agent processes should be stopped before the application exits.
     * When the exit may continue, this method also performs the application quit action, after
     * all Agent processes have terminated.
     *
     * @return {@code true} when the application may continue exiting, {@code false} when the exit was canceled
     */
    public boolean confirmAndStopAgents() {
        if (agentService.isIdle()) {
            quitAction.quit();
            return true;
        }

        // macOS uses the word Quit and other systems use Exit; the label feeds the title, the
        // question and the button text.
        final String quitLabel = Os.isMacOS() ? "Quit" : "Exit";
        // One-element arrays let the dialog callback write results that the wait loop below reads.
        final boolean[] accepted = new boolean[] { false };
        final boolean[] dialogOpen = new boolean[] { true };
        final ParentWindow parentWindow = UiServices.getInstance().getActiveWindow();
        final ConfirmDialog popup = new ConfirmDialog(
                "sgAgentProcessesExit",
                quitLabel,
                "Agent processes are still running. Do you really want to " + quitLabel.toLowerCase() + " " + AppInfo.getName() + "?",
                AppInfo.getName()
                        + " will stop the running Agent processes and wait for them to exit before closing.",
                "Stop Agents & " + quitLabel,
                true,
                parentWindow);
        popup.show(new ChoiceTrackingAction(this, accepted, dialogOpen));

        final Display display = Display.getCurrent();
        // Pumps UI events until the dialog reports that it closed; if the display is disposed
        // first, accepted keeps whatever value it had.
        while (dialogOpen[0] && !display.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }

        // Short-circuits, so a declined dialog never stops the processes.
        final boolean mayContinueExit = accepted[0] && waitForAgentsToStop(parentWindow);
        if (mayContinueExit) {
            quitAction.quit();
        }
        return mayContinueExit;
    }

    private boolean waitForAgentsToStop(final @NotNull ParentWindow parentWindow) {
        agentService.stopAll();
        // When every process is gone right after stopAll(), the progress dialog is skipped.
        if (agentService.getRunningProcesses().isEmpty()) {
            return true;
        }

        final boolean[] stopFinished = new boolean[] { false };
        ProgressDialogs.run(
                (dialog, cancelled) -> {
                    dialog.setText("Waiting for Agent processes to stop");
                    // Polls every 100 ms until no process is listed as running; the returned
                    // completion callback then sets the flag.
                    while (!agentService.getRunningProcesses().isEmpty()) {
                        Threads.sleep(100L);
                    }
                    return completed -> stopFinished[0] = true;
                },
                uiExecutor,
                "Stopping Agent Processes",
                false,
                true,
                parentWindow);

        final Display display = Display.getCurrent();
        // Returns false if the display is disposed before the wait completes, which cancels the
        // quit.
        while (!stopFinished[0] && !display.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        return stopFinished[0];
    }
}
