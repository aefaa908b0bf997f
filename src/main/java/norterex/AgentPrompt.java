package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The repository, and the worktree within it, that an Agent conversation works on.
 */
public class AgentPrompt {

	private final Path repository;
	@Nullable
	private final Path worktree;

	public AgentPrompt(@NotNull Path repository, @Nullable Path worktree) {
		this.repository = repository;
		this.worktree = worktree;
	}

	@NotNull
	public Path getRepository() {
		return repository;
	}

	@Nullable
	public Path getWorktree() {
		return worktree;
	}
}
