/*
 * Equality compares both the time and the name, while the hash uses only the time; this stays
 * consistent because equal records always have equal times.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * When a conversation shown from storage ran, and its name.
 */
public final class ProcessRecord {

	private final long time;
	@Nullable
	private final String name;

	public ProcessRecord(long time, @Nullable String name) {
		this.time = time;
		this.name = name;
	}

	public long getTime() {
		return time;
	}

	@Nullable
	public String getName() {
		return name;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof ProcessRecord other && time == other.time && java.util.Objects.equals(name, other.name);
	}

	@Override
	public int hashCode() {
		return Long.hashCode(time);
	}
}
