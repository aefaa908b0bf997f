package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What the AI notes actions work with: the window, the repository and the task runner.
 */
final class AiNotesContext {
	final NorteRex ui;
	final RepositoryRoot repository;
	final BackgroundTaskRunner taskRunner;

	AiNotesContext(@NotNull NorteRex ui, @NotNull RepositoryRoot repository, @NotNull BackgroundTaskRunner taskRunner) {
		this.ui = ui;
		this.repository = repository;
		this.taskRunner = taskRunner;
	}
}
