package norterex;

/**
 * Stands in a row for content not loaded; active while it loads.
 */
public interface RowPlaceholder {
	boolean isActive();
}
