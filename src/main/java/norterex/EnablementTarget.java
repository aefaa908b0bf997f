package norterex;

/**
 * Something a checkbox enables and disables.
 */
@FunctionalInterface
public interface EnablementTarget {

	void setEnabled(boolean enabled);
}
