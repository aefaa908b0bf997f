/*
 * An immutable holder of a stored process, its extra arguments, an optional name and a time;
 * StateUpdater reads the session id and settings, the history, items and prompt from it to build a
 * stored view.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An agent process read from storage.
 */
public final class StoredLoad {

	@NotNull
	private final ProcessInfo process;
	@NotNull
	private final ExtraArgs extra;
	@Nullable
	private final String name;
	private final long time;

	public StoredLoad(@NotNull ProcessInfo process, @NotNull ExtraArgs extra, @Nullable String name, long time) {
		this.process = process;
		this.extra = extra;
		this.name = name;
		this.time = time;
	}

	@NotNull
	public ProcessInfo getProcess() {
		return process;
	}

	@NotNull
	public ExtraArgs getExtra() {
		return extra;
	}

	@Nullable
	public String getName() {
		return name;
	}

	public long getTime() {
		return time;
	}
}
