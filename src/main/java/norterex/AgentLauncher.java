package norterex;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Starts runs of an agent on the target repository through the conversation engine and tells the
 * attached view the id of each new session.
 */
public final class AgentLauncher implements ActionHandler {
	@NotNull private final AgentConversationManager manager;
	@NotNull private RepositoryTarget target;
	@Nullable private Consumer<String> onLaunched;

	public AgentLauncher(@NotNull AgentConversationManager manager, @NotNull RepositoryTarget target) {
		this.manager = manager;
		this.target = target;
	}

	public void setTarget(@NotNull RepositoryTarget target) {
		this.target = target;
	}

	/** @param onLaunched told the session id of each run that starts */
	public void attach(@NotNull Consumer<String> onLaunched) {
		this.onLaunched = onLaunched;
	}

	/** Starts a run of the agent with a prompt that names the targets and the commit. */
	public void launch(@NotNull AgentType agent, @NotNull List targets, @Nullable CommitId commit) {
		final Path repository = Checks.notNull(target.getPath());
		final SessionState composer = manager.openAgent(new SessionKey(repository, null), agent);
		final String prompt = "Look at " + (targets.isEmpty() ? "commit" : String.join(", ", (List<String>) targets))
			+ (commit != null ? (targets.isEmpty() ? " " : " at ") + commit.hash() : "");
		manager.sendStatus(composer, new GlobalPrompt(prompt, new ModelSettings(null, null, null, null)));
		manager.detachHandler(composer, this);
	}

	@Override
	public CompletableFuture<?> startCommand(@NotNull SessionState state, @NotNull StartCommand command) {
		final Path repository = Checks.notNull(target.getPath());
		final TurnSource source = manager.findSnapshot(state, new AgentPrompt(repository, repository), List.of(), null);
		return manager.runTurn(state, command, source, (transcript, error) -> {
		}, () -> true, fork -> {
			if (onLaunched != null) {
				onLaunched.accept(fork.getSession().getTranscript().getSessionId());
			}
		});
	}

	@Override
	public void runPrompt(@NotNull SessionState state, @NotNull PromptEffect effect) {
		manager.sendText(state, effect.getText());
	}
}
