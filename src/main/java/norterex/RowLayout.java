package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The items painted in a row, for finding what lies under the mouse.
 */
public final class RowLayout {
	private final List<RowItem> items = new ArrayList<>();

	public void clear() {
		items.clear();
	}

	public void add(@NotNull RowItem item) {
		items.add(item);
	}

	@NotNull
	public List<RowItem> getItemsAt(int x) {
		final List<RowItem> result = new ArrayList<>();
		for (RowItem item : items) {
			if (x >= item.x() && x < item.x() + item.width()) {
				result.add(item);
			}
		}
		return result;
	}
}
