package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The id of a user action, such as {@code ai.agentRunCodex}.
 */
public record ActionType(@NotNull String id) {

	@NotNull
	public static ActionType of(@NotNull String id) {
		return new ActionType(id);
	}

	@Override
	public String toString() {
		return id;
	}
}
