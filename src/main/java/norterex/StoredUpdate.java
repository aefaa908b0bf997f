package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A stored process to show in a conversation state.
 */
public final class StoredUpdate {

	@NotNull
	private final StoredLoad load;

	private StoredUpdate(@NotNull StoredLoad load) {
		this.load = load;
	}

	@NotNull
	public static StoredUpdate of(@NotNull StoredLoad load) {
		return new StoredUpdate(load);
	}

	@NotNull
	public StoredLoad getLoad() {
		return load;
	}
}
