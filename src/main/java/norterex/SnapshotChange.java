/*
 * Pairs a transcript snapshot with the entries it wrote and exposes both through getters. The
 * fields are final and set only through of. The list is kept as passed, not copied, so later
 * changes by the caller show through getEntries.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A new transcript of a conversation's live session, with the lines it has written.
 */
public final class SnapshotChange {

	@NotNull
	private final TranscriptSnapshot transcript;
	@NotNull
	private final List<TranscriptItem> entries;

	private SnapshotChange(@NotNull TranscriptSnapshot transcript, @NotNull List<TranscriptItem> entries) {
		this.transcript = transcript;
		this.entries = entries;
	}

	@NotNull
	public static SnapshotChange of(@NotNull TranscriptSnapshot transcript, @NotNull List<TranscriptItem> entries) {
		return new SnapshotChange(transcript, entries);
	}

	@NotNull
	public TranscriptSnapshot getTranscript() {
		return transcript;
	}

	@NotNull
	public List<TranscriptItem> getEntries() {
		return entries;
	}
}
