package norterex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Links by a key, several per key.
 */
public final class LinkMultiMap {
	private final Map<Object, List<GraphLink>> links = new HashMap<>();

	private LinkMultiMap() {
	}

	@NotNull
	public static LinkMultiMap create() {
		return new LinkMultiMap();
	}

	public void put(@NotNull Object key, @NotNull GraphLink link) {
		links.computeIfAbsent(key, k -> new ArrayList<>()).add(link);
	}

	/** The links of the key; empty if there are none. */
	@NotNull
	public List<GraphLink> get(@NotNull Object key) {
		return links.getOrDefault(key, new ArrayList<>());
	}

	public void remove(@NotNull Object key, @NotNull GraphLink link) {
		final List<GraphLink> list = links.get(key);
		if (list != null) {
			list.remove(link);
		}
	}
}
