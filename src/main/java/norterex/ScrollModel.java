package norterex;

/**
 * The shared scroll value of synchronized panes.
 */
interface ScrollModel {

	int getValue();

	void setValue(int value);

	/**
	 * @param reset whether the value is reset
	 * @param total the viewport extent
	 * @param max the content extent
	 */
	void update(boolean reset, int min, int visible, int total, int max);

	boolean isBounded();
}
