package norterex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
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
			final Process process = new ProcessBuilder("git", "update-ref", "-d", AiNoteSink.AI_NOTES_REF)
					.directory(root.toFile())
					.redirectErrorStream(true)
					.start();
			final String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			if (process.waitFor() != 0) {
				throw new IllegalStateException(owner.action.getName() + ": " + output.trim());
			}
		}
		catch (IOException | InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}
}
