package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Installs decorations that paint after the rows of a table.
 */
public final class TableDecorations {
	private TableDecorations() {
	}

	public static void install(@NotNull GraphTableControl table, @NotNull GraphTableDecoration decoration) {
		table.addDecoration(decoration);
	}
}
