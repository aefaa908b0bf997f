package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Something painted in a row between two x positions, such as a ref label.
 */
public record RowItem(int x, int width, @NotNull Object data) {
	@NotNull
	public Object getData() {
		return data;
	}
}
