package norterex;

import java.io.IOException;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * How a backend's output is read: which lines are noise, and the text of a line.
 */
public interface ConversionResult {

	@NotNull
	OutputFilter getNotificationFilter();

	@NotNull
	Transcript fromList(@NotNull List<?> items) throws IOException;

	@NotNull
	TranscriptDescriptor toDescriptor(@Nullable String serializedDescriptor);

	@Nullable
	String extractText(@NotNull TranscriptItem item);

	/**
	 * @return the text a line adds to the message the agent is writing, {@code null} for other lines
	 */
	@Nullable
	default String extractDelta(@NotNull TranscriptItem item) {
		return null;
	}

	@NotNull
	Transcript applyFilter(@NotNull Transcript transcript, @NotNull EntryFilter filter);

	boolean isStderrNoise(@NotNull TranscriptItem item);
}
