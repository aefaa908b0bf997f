package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One load of a conversation state; a reply counts only while its ticket is the pending one.
 */
public final class LoadTicket {

	private final long id;
	@NotNull
	private final LoadKind kind;
	private final long time;
	@Nullable
	private final String name;

	public LoadTicket(long id, @NotNull LoadKind kind, long time, @Nullable String name) {
		this.id = id;
		this.kind = kind;
		this.time = time;
		this.name = name;
	}

	@NotNull
	public LoadKind getKind() {
		return kind;
	}

	public long getTime() {
		return time;
	}

	@Nullable
	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return "load " + id + " " + kind;
	}
}
