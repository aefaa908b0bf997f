package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Puts the entries of the current run after the earlier runs of a conversation.
 */
public final class TranscriptMerger {

	private TranscriptMerger() {
	}

	@NotNull
	public static TranscriptView merge(@NotNull TranscriptView base, @NotNull List<String> entries, @NotNull TranscriptOptions options) {
		final List<String> merged = new ArrayList<>(base.getEntries());
		merged.addAll(entries);
		return new TranscriptView(base.getSessionId(), merged, true);
	}
}
