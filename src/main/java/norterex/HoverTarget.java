package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What the mouse hovers over in the graph: a commit's row or one of its ref labels.
 */
public final class HoverTarget {
	@NotNull private final Object target;
	private final boolean onCommit;

	public HoverTarget(@NotNull Object target, boolean onCommit) {
		this.target = target;
		this.onCommit = onCommit;
	}

	/** The commit hovered over, or the commit of the ref label. */
	@NotNull
	public Object getTarget() {
		return target;
	}

	/** False when the mouse is on a ref label. */
	public boolean isOnCommit() {
		return onCommit;
	}
}
