/*
 * An immutable record of one line of agent output: the channel it came on, its text and its
 * timestamp, stored exactly as given, with no checks.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * One line an agent wrote, with the time it came.
 */
public final class TranscriptItem {

	@NotNull
	private final OutputChannel channel;
	@NotNull
	private final String text;
	private final long timestamp;

	public TranscriptItem(@NotNull OutputChannel channel, @NotNull String text, long timestamp) {
		this.channel = channel;
		this.text = text;
		this.timestamp = timestamp;
	}

	@NotNull
	public OutputChannel getChannel() {
		return channel;
	}

	@NotNull
	public String getText() {
		return text;
	}

	public long getTimestamp() {
		return timestamp;
	}
}
