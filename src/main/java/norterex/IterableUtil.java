/*
 * Returns the single element of an iterable, or null when it has none or more than one; it reads
 * at most two elements.
 */
package norterex;

import java.util.Iterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class IterableUtil {
	private IterableUtil() {
	}

	/** @return the only element, else null */
	@Nullable
	public static <T> T singleOrNull(@NotNull Iterable<T> items) {
		final Iterator<T> it = items.iterator();
		if (!it.hasNext()) {
			return null;
		}
		final T first = it.next();
		return it.hasNext() ? null : first;
	}
}
