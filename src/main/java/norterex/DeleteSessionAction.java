/*
 * Deletes the selected sessions after the user confirms. Any running session blocks the whole
 * deletion. The confirmation mentions worktrees when any selected session has a worktree folder.
 * For each session the stored folder is removed, its id is unregistered from the event bus and the
 * agent is dropped from the manager. A worktree prune follows, and the manager reloads the key's
 * sessions whatever happened.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;

/**
 * Deletes the Agent sessions selected in the process list, after asking with {@link DeleteMessages}:
 * their stored data under the Git folder, their managed worktree, and their state in the engine.
 */
public final class DeleteSessionAction extends ButtonAction {

	@NotNull
	private final AgentConversationManager manager;
	@NotNull
	private final AgentProcessModel model;
	@NotNull
	private final SessionKey key;
	@NotNull
	private final ParentWindow window;

	public DeleteSessionAction(@NotNull AgentConversationManager manager, @NotNull AgentProcessModel model, @NotNull SessionKey key, @NotNull ParentWindow window) {
		super("Delete Session...");
		this.manager = manager;
		this.model = model;
		this.key = key;
		this.window = window;
	}

	@Override
	protected boolean isTargetEnabled() {
		return !model.getSelectedAgents().isEmpty();
	}

	@Override
	protected void execute() {
		final List<AgentSessionItem> sessions = model.getSelectedAgents();
		// The selection is read anew here; an empty one does nothing.
		if (sessions.isEmpty()) {
			return;
		}
		if (sessions.stream().anyMatch(session -> session.getRunState() == SessionRunState.RUNNING)) {
			MessageDialogs.showWarning("agentDeleteRunning", "Delete Agent Session", DeleteMessages.runningDeleteBlocked(), DeleteMessages.stopAgentHint(), false, window);
			return;
		}
		// The Git folder comes from the key's worktree when it has one, otherwise from its
		// repository.
		final Path gitDir = Checks.notNull(SnapshotLoader.gitDir(key.getWorktree() != null ? key.getWorktree() : key.getRepository()));
		// worktreeOf turns an IOException into an IllegalStateException, which leaves execute
		// instead of reaching the error report.
		final boolean hasWorktree = sessions.stream().anyMatch(session -> Files.isDirectory(worktreeOf(gitDir, session)));
		new ConfirmDialog("agentDeleteSession", "Delete Agent Session", DeleteMessages.deleteConfirmation(sessions.size()),
		                  DeleteMessages.deleteDescription(sessions.size(), false, hasWorktree), "Delete", false, window).show(new ConfirmableAction() {
			@Override
			protected void onConfirm() {
				delete(gitDir, sessions, hasWorktree);
			}
		});
	}

	private void delete(@NotNull Path gitDir, @NotNull List<AgentSessionItem> sessions, boolean hasWorktree) {
		try {
			for (AgentSessionItem session : sessions) {
				final String id = session.getSessionId();
				final Path folder = AgentPaths.getConversationPath(gitDir, id);
				if (Files.exists(folder)) {
					// renamed first, so that the process list no longer sees a half-deleted session
					final Path deleting = Files.move(folder, AgentPaths.getDeletingPath(gitDir, id));
					try (Stream<Path> files = Files.walk(deleting)) {
						// In reverse order every path comes before the folders that contain it, so
						// files are deleted before their folders; Files.delete needs a folder to
						// be empty.
						for (Path file : files.sorted(Comparator.reverseOrder()).toList()) {
							Files.delete(file);
						}
					}
				}
				manager.context.getEventBus().unregister(id);
				manager.removeAgent(key, id);
			}
			if (hasWorktree) {
				// Prune runs only when some session had a worktree folder when the dialog was
				// built.
				GitCli.run(gitDir.toFile(), "worktree", "prune");
			}
		}
		catch (IOException | DiffException e) {
			// A failure ends the loop, so later sessions are left as they are; reload still runs
			// below.
			ErrorReporter.report(e, false, window);
		}
		manager.reload(key);
	}

	@NotNull
	private Path worktreeOf(@NotNull Path gitDir, @NotNull AgentSessionItem session) {
		try {
			return AgentPaths.resolveWorkingDirectory(key.getRepository(), gitDir, session.getSessionId(), true);
		}
		catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
