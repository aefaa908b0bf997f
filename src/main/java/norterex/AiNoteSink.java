/*
 * Sink for AI note output: agent prompts and plain text are appended, details and header default
 * to null, and the added-count message is written through appendText.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AiNoteSink {
	/**
	 * The Git notes ref that holds the AI-related notes.
	 */
	String AI_NOTES_REF = "refs/notes/ai";

	void appendNote(@NotNull AgentPrompt prompt);

	void appendText(@NotNull String text);

	@Nullable
	default NoteDetails getDetails() {
		return null;
	}

	@Nullable
	default NoteStatus getHeader() {
		return null;
	}

	default void appendAddedCount(int count) {
		appendText("Added " + count + " AI generated notes");
	}
}
