package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * The lane bookkeeping of a row: its preferred lane and the lane of the child it continues.
 */
public final class RowLane {
	private int lane = Integer.MAX_VALUE;
	private int origin = -1;
	@Nullable private RowLane parent;
	private boolean locked;

	public int getLane() {
		return lane;
	}

	public void setLane(int lane) {
		if (!locked) {
			this.lane = lane;
		}
	}

	/**
	 * Registers the lane of a parent commit; the first child that has it as first parent is the
	 * line the parent continues, and that child's lane is the parent's origin.
	 */
	public void addParent(RowLane parent, int childLane, boolean isFirstParent) {
		if (isFirstParent && parent.parent == null) {
			parent.parent = this;
			parent.origin = childLane;
		}
	}

	@Nullable
	public RowLane getParent() {
		return parent;
	}

	public int getOrigin() {
		return origin;
	}

	public void lock() {
		locked = true;
	}
}
