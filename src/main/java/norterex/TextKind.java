package norterex;

/**
 * Where a text is shown, which decides how it is escaped.
 */
enum TextKind {
	/**
	 * A label or link, where '&' marks a mnemonic.
	 */
	label
}
