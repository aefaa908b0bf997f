package norterex;

/**
 * A view with a filter input field that is hidden until asked for.
 */
public interface FilterableView {
	void showFilterField();
}
