package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The lines of a finished or stored agent run.
 */
public final class Transcript {

	@NotNull
	private final List<TranscriptItem> items;

	public Transcript(@NotNull List<TranscriptItem> items) {
		this.items = List.copyOf(items);
	}

	@NotNull
	public List<TranscriptItem> getItems() {
		return items;
	}
}
