package norterex;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Starts runs of an agent on the target repository through the repository's conversation engine,
 * whose turn handler tells the attached view of each new session and each failed run.
 */
public final class AgentLauncher {
	@NotNull private final RepositoryModel model;
	@NotNull private RepositoryTarget target;
	@Nullable private AgentSplitView view;

	public AgentLauncher(@NotNull RepositoryModel model, @NotNull RepositoryTarget target) {
		this.model = model;
		this.target = target;
	}

	public void setTarget(@NotNull RepositoryTarget target) {
		this.target = target;
	}

	/** The view selects the session of each run that starts, and shows why a run failed. */
	public void attach(@NotNull AgentSplitView view) {
		this.view = view;
		model.addRunListener(new CliRunListener(view));
	}

	/** Starts a run of the agent with a prompt that names the targets and the commit. */
	public void launch(@NotNull AgentType agent, @NotNull List<String> targets, @Nullable CommitId commit) {
		final Path repository = Checks.notNull(target.getPath());
		final SessionState composer = model.manager.openAgent(new SessionKey(repository, null), agent);
		// the Working tree row names no commit: its session's worktree is made at HEAD
		final String hash = commit != null && !commit.hash().isEmpty() ? commit.hash() : null;
		final String prompt = "Look at " + (targets.isEmpty() ? "commit" : String.join(", ", targets))
			+ (hash != null ? (targets.isEmpty() ? " " : " at ") + hash : "");
		model.manager.sendStatus(composer, new GlobalPrompt(prompt, new ModelSettings(null, null, null, null)));
		model.launchCommit = hash;
		model.manager.detachHandler(composer, model);
		model.launchCommit = null;
		if (view != null) {
			view.requestAgentView.run();
		}
	}
}
