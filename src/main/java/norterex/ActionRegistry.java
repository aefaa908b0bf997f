package norterex;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * The user actions of a window by id: a registered action takes its label and key stroke from the id.
 */
public final class ActionRegistry {

	@NotNull
	private final LabelRegistry labels;
	@NotNull
	private final Map<ActionType, Integer> keyStrokes;

	/**
	 * @param keyStrokes from {@link KeyStrokes#create}, by action id
	 */
	public ActionRegistry(@NotNull LabelRegistry labels, @NotNull Map<ActionType, Integer> keyStrokes) {
		this.labels = labels;
		this.keyStrokes = new HashMap<>(keyStrokes);
	}

	public void register(@NotNull ButtonAction action, @NotNull ActionType type) {
		final String label = labels.getLabel(type);
		if (label != null) {
			action.setLabel(label);
		}
		action.setKeyStroke(keyStrokes.getOrDefault(type, 0));
	}
}
