package norterex;

/**
 * Told when the selected rows of the graph change.
 */
@FunctionalInterface
public interface RowSelectionListener {
	void rowSelectionChanged();
}
