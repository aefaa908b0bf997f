package com.syntevo.norterex;

import norterex.TextStyle;

/**
 * Shared text styles.
 */
public final class TextStyles {
	/** Gray text that hints at more. */
	public static final TextStyle HINT = new TextStyle(false, true);

	private TextStyles() {
	}
}
