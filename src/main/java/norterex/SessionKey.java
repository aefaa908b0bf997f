package norterex;

import java.nio.file.Path;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The repository, and the worktree in it, that conversations belong to.
 */
public final class SessionKey {

	@NotNull
	private final Path repository;
	@Nullable
	private final Path worktree;

	public SessionKey(@NotNull Path repository, @Nullable Path worktree) {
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

	/**
	 * @return whether the run belongs to a conversation in this repository and worktree
	 */
	public boolean matches(@NotNull TranscriptSnapshot transcript) {
		return transcript.getOwner() instanceof ConversationContext conversation && repository.equals(conversation.getPrompt().getRepository())
		       && Objects.equals(worktree, conversation.getPrompt().getWorktree());
	}
}
