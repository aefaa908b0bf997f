package norterex;

/**
 * The state of a moved-block comparison: none or a preview (idle), pinned by a click (active), or
 * confirmed from the comparison pane. Each transition answers whether the comparison stays.
 */
final class SelectionState {

	private enum State {
		IDLE,
		ACTIVE,
		CONFIRMED
	}

	private State state = State.IDLE;

	boolean isActive() {
		return state != State.IDLE;
	}

	/**
	 * @return whether hovering may show a preview (nothing is pinned)
	 */
	boolean isPreviewing() {
		return state == State.IDLE;
	}

	/**
	 * A click: on the pinned target it unpins (false), else it pins.
	 */
	boolean toggle(boolean deselect) {
		if (deselect && state != State.IDLE) {
			reset();
			return false;
		}
		state = State.ACTIVE;
		return true;
	}

	/**
	 * A select request: a clear request ends a pinned comparison, else the target is pinned.
	 */
	boolean select(boolean clear) {
		return toggle(clear);
	}

	/**
	 * @return whether the comparison ends because its preview target was left
	 */
	boolean deselect(boolean matches) {
		return matches && state == State.IDLE;
	}

	/**
	 * Confirming the confirmed comparison again ends it.
	 */
	boolean confirm(boolean alreadyShown) {
		if (alreadyShown && state == State.CONFIRMED) {
			reset();
			return false;
		}
		state = State.CONFIRMED;
		return true;
	}

	/**
	 * @return whether a caret move ends the comparison: unless it is confirmed
	 */
	boolean onSelectionChanged() {
		return state != State.CONFIRMED;
	}

	/**
	 * @return whether the pointer leaving both panes ends the comparison: unless it is confirmed
	 */
	boolean onPointerMoved(boolean inside) {
		return !inside && state != State.CONFIRMED;
	}

	void reset() {
		state = State.IDLE;
	}
}
