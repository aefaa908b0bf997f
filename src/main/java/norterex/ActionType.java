package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The key of an action.
 */
final class ActionType {

	private final String id;

	private ActionType(@NotNull String id) {
		this.id = id;
	}

	@NotNull
	static ActionType of(@NotNull String id) {
		return new ActionType(id);
	}

	@Override
	public String toString() {
		return id;
	}
}
