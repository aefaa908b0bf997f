package norterex;

/**
 * The options of the session list: only the current session (primary), stored sessions too (secondary).
 */
record ListOptions(boolean primaryEnabled, boolean secondaryEnabled) {

	boolean isPrimaryEnabled() {
		return primaryEnabled;
	}

	boolean isSecondaryEnabled() {
		return secondaryEnabled;
	}
}
