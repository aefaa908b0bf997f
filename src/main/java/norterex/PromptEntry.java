package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One run of a conversation as shown: its header (the prompt with the model it ran with), whether
 * it still runs, and the messages the agent wrote.
 */
public final class PromptEntry {

	@NotNull
	private final String id;
	@Nullable
	private final String title;
	@NotNull
	private final String markdown;
	@NotNull
	private final RunState state;
	@NotNull
	private final List<String> messages;

	PromptEntry(@NotNull String id, @Nullable String title, @NotNull String markdown, @NotNull RunState state, @NotNull List<String> messages) {
		this.id = id;
		this.title = title;
		this.markdown = markdown;
		this.state = state;
		this.messages = List.copyOf(messages);
	}

	@NotNull
	public String getId() {
		return id;
	}

	/**
	 * @return the header line; {@code null} for output before the first run
	 */
	@Nullable
	public String getTitle() {
		return title;
	}

	/**
	 * @return the prompt as it was written
	 */
	@NotNull
	public String getMarkdown() {
		return markdown;
	}

	@NotNull
	public RunState getState() {
		return state;
	}

	@NotNull
	public List<String> getMessages() {
		return messages;
	}
}
