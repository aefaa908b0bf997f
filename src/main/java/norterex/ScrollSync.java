package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Keeps the labels in step with the rows shown: a reset drops the labels of old rows.
 */
public final class ScrollSync {
	@NotNull private final GraphLabelProvider labels;

	public ScrollSync(@NotNull GraphLabelProvider labels) {
		this.labels = labels;
	}

	public void reset() {
		labels.reset();
	}
}
