package norterex;

/**
 * A row that stands in for content still loading.
 */
public interface RowPlaceholder {
	boolean isActive();
}
