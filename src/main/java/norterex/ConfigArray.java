/*
 * Wraps a live list from the YAML tree, so adding and removing through it change the tree that the
 * root node saves. Only map items are exposed as nodes, and items of any other type are skipped by
 * iteration, find and remove.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A list of nodes in the AI YAML, such as an agent's presets or global prompts.
 */
public final class ConfigArray implements Iterable<ConfigNode> {

	private final List<Object> items;

	ConfigArray(@NotNull List<Object> items) {
		this.items = items;
	}

	@NotNull
	public ConfigNode addNode() {
		// The new map is a LinkedHashMap, so the keys are written in the order they are added.
		final Map<String, Object> map = new LinkedHashMap<>();
		items.add(map);
		return new ConfigNode(map, null);
	}

	@Nullable
	public ConfigNode find(@NotNull String key, @Nullable String value) {
		for (ConfigNode node : this) {
			// Matches on the string form of the value. A null value therefore matches the first
			// node where the key is missing or holds a map, a list or null.
			if (Objects.equals(node.get(key, null), value)) {
				return node;
			}
		}
		return null;
	}

	public void remove(@NotNull ConfigNode node) {
		// Compares map identity through isSame, so only the exact map the node wraps is removed,
		// not maps with equal content.
		items.removeIf(item -> item instanceof Map<?, ?> map && node.isSame(new ConfigNode(ConfigNode.asMap(map), null)));
	}

	public boolean isEmpty() {
		return items.isEmpty();
	}

	@NotNull
	@Override
	public Iterator<ConfigNode> iterator() {
		// Iterates a snapshot of wrappers, so calling remove during the loop does not disturb it.
		final List<ConfigNode> nodes = new ArrayList<>();
		for (Object item : items) {
			if (item instanceof Map<?, ?> map) {
				nodes.add(new ConfigNode(ConfigNode.asMap(map), null));
			}
		}
		return nodes.iterator();
	}
}
