package norterex;

import java.io.IOException;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Removes all AI notes of a repository: deletes the notes ref {@link AiNoteSink#AI_NOTES_REF};
 * notes under other refs stay.
 */
final class DropAiNotesTask implements Runnable {

	private final DropAiNotesConfirm owner;
	private final Path root;

	DropAiNotesTask(@NotNull DropAiNotesConfirm owner, @NotNull Path root) {
		this.owner = owner;
		this.root = root;
	}

	@Override
	public void run() {
		try {
			CommitGraph.git(root.toFile(), "update-ref", "-d", AiNoteSink.AI_NOTES_REF);
		}
		catch (IOException e) {
			throw new IllegalStateException(owner.action.getLabel() + " failed", e);
		}
	}
}
