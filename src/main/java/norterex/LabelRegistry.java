/*
 * Holds one label per action type; setting a type again replaces its label, and a type that was
 * never set gives null.
 */
package norterex;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The labels of the user actions, by action id.
 */
public final class LabelRegistry {

	private final Map<ActionType, String> labels = new HashMap<>();

	public void setLabel(@NotNull ActionType type, @NotNull String label) {
		labels.put(type, label);
	}

	@Nullable
	public String getLabel(@NotNull ActionType type) {
		return labels.get(type);
	}
}
