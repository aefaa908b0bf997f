/*
 * Builds a new transcript holding only the items the filter accepts, in their original order.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class TranscriptFilters {

	private TranscriptFilters() {
	}

	@NotNull
	public static Transcript apply(@NotNull Transcript transcript, @NotNull EntryFilter filter) {
		return new Transcript(transcript.getItems().stream().filter(filter::accept).toList());
	}
}
