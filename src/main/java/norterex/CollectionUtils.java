package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Sorting helpers over collections.
 */
public final class CollectionUtils {

	private CollectionUtils() {
	}

	/**
	 * Sorts the list in place and returns it; any other collection is sorted into a new list.
	 */
	@NotNull
	public static <T> List<T> sort(@NotNull Collection<T> items, @NotNull Comparator<? super T> comparator) {
		final List<T> list = items instanceof List<T> l ? l : new ArrayList<>(items);
		list.sort(comparator);
		return list;
	}

	/** The items that are not null. */
	@NotNull
	@SafeVarargs
	public static <T> List<T> listOf(@NotNull T... items) {
		final List<T> list = new ArrayList<>();
		for (T item : items) {
			if (item != null) {
				list.add(item);
			}
		}
		return list;
	}

	@NotNull
	public static <T> List<T> sorted(@NotNull Collection<T> items, @NotNull Comparator<? super T> comparator) {
		final List<T> list = new ArrayList<>(items);
		list.sort(comparator);
		return list;
	}
}
