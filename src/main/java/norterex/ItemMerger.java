package norterex;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

/**
 * Carries a list selection over to a rebuilt list.
 */
public final class ItemMerger {

	private ItemMerger() {
	}

	/**
	 * @return the selected keys (mapped to the new list) that are still there; when all of them are
	 * gone, the key that now stands where the first of them stood, else nothing
	 */
	@NotNull
	public static <K> Set<K> merge(@NotNull List<K> oldKeys, @NotNull Set<K> selected, @NotNull List<K> newKeys, @NotNull Function<K, K> map) {
		final Set<K> kept = new LinkedHashSet<>();
		int firstGone = -1;
		for (int i = 0; i < oldKeys.size(); i++) {
			final K key = oldKeys.get(i);
			if (!selected.contains(key)) {
				continue;
			}
			final K mapped = map.apply(key);
			if (newKeys.contains(mapped)) {
				kept.add(mapped);
			}
			else if (firstGone < 0) {
				firstGone = i;
			}
		}
		if (kept.isEmpty() && firstGone >= 0 && !newKeys.isEmpty()) {
			kept.add(newKeys.get(Math.min(firstGone, newKeys.size() - 1)));
		}
		return kept;
	}
}
