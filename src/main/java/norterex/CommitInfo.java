package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What Git tells about a commit: its id, committer time and summary. Equal by id.
 */
public final class CommitInfo {
	@NotNull private final String id;
	private final long timestamp;
	@NotNull private final String summary;
	@NotNull private final String message;

	/**
	 * @param message the whole message; the summary is its first line
	 */
	public CommitInfo(@NotNull String id, long timestamp, @NotNull String summary, @NotNull String message) {
		this.id = id;
		this.timestamp = timestamp;
		this.summary = summary;
		this.message = message;
	}

	@NotNull
	public String getId() {
		return id;
	}

	/** The committer time in seconds. */
	public long getTimestamp() {
		return timestamp;
	}

	@NotNull
	public String getSummary() {
		return summary;
	}

	@NotNull
	public String getMessage() {
		return message;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof CommitInfo other && id.equals(other.id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	@Override
	public String toString() {
		return id.substring(0, Math.min(7, id.length())) + " " + summary;
	}
}
