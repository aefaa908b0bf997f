package norterex;

/**
 * Settings of the diff text panes.
 */
final class DiffSettings {

	final int tabWidth;

	DiffSettings(int tabWidth) {
		this.tabWidth = tabWidth;
	}
}
