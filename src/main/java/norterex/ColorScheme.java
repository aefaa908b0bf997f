/*
 * Holds one colour for each kind of diff change, plus the inner and highlight colours, and the of
 * method maps a ChangeType to its colour. LIGHT is the only scheme built here, from fixed RGB
 * values.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;

/**
 * The colours of the diff panes.
 */
final class ColorScheme {

	static final ColorScheme LIGHT = new ColorScheme(new Color(255, 224, 224), new Color(218, 250, 218), new Color(224, 234, 255),
			new Color(240, 226, 255), new Color(255, 214, 140), new Color(255, 246, 190));

	final Color removed;
	final Color added;
	final Color modified;
	final Color moved;
	final Color inner;
	final Color highlight;

	ColorScheme(@NotNull Color removed, @NotNull Color added, @NotNull Color modified, @NotNull Color moved, @NotNull Color inner, @NotNull Color highlight) {
		this.removed = removed;
		this.added = added;
		this.modified = modified;
		this.moved = moved;
		this.inner = inner;
		this.highlight = highlight;
	}

	@NotNull
	Color of(@NotNull ChangeType type) {
		// The switch lists every ChangeType constant with no default, so a new constant stops this
		// from compiling until it is given a colour.
		return switch (type) {
			case added -> added;
			case removed -> removed;
			case modified -> modified;
			case moved -> moved;
		};
	}
}
