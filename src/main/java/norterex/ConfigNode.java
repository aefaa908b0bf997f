/*
 * Wraps a map from a YAML tree that SnakeYAML loads and dumps. Child nodes and arrays wrap the
 * same maps and lists without copying, so a change made through any of them is written when the
 * root, the only node with a file, calls save. The typed getters read scalars leniently and fall
 * back to the given default.
 */
package norterex;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * A node of the "AI YAML" ({@code ai.yml} in the settings folder): a map of scalars, child nodes and
 * arrays of nodes. The root node knows its file.
 */
public final class ConfigNode {

	private final Map<String, Object> values;
	@Nullable
	private final Path file;

	ConfigNode(@NotNull Map<String, Object> values, @Nullable Path file) {
		this.values = values;
		this.file = file;
	}

	/**
	 * Reads the YAML file; a missing or empty file gives an empty root.
	 */
	@NotNull
	public static ConfigNode load(@NotNull Path file) throws IOException {
		Map<String, Object> values = null;
		if (Files.isRegularFile(file)) {
			try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
				final Object loaded = new Yaml().load(reader);
				// A top-level list or scalar is ignored like a missing file, and so is an empty
				// document, which loads as null. Each of them gives an empty root.
				if (loaded instanceof Map<?, ?> map) {
					values = asMap(map);
				}
			}
		}
		return new ConfigNode(values != null ? values : new LinkedHashMap<>(), file);
	}

	/**
	 * Writes the whole tree back to the root's file.
	 */
	public void save() throws IOException {
		// Only the root from load has a file; children are made with a null file.
		final Path target = Checks.notNull(file);
		// Creates any missing parent folders before writing.
		Files.createDirectories(target.toAbsolutePath().getParent());
		final DumperOptions options = new DumperOptions();
		// Block style writes nested maps and lists as indented lines instead of inline braces.
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try (Writer writer = Files.newBufferedWriter(target, StandardCharsets.UTF_8)) {
			new Yaml(options).dump(values, writer);
		}
	}

	@Nullable
	public String get(@NotNull String key, @Nullable String defaultValue) {
		final Object value = values.get(key);
		// Scalars come back as their string form, so 5 gives "5". Maps, lists and missing keys
		// give the default.
		return value instanceof Map || value instanceof List || value == null ? defaultValue : value.toString();
	}

	public boolean get(@NotNull String key, boolean defaultValue) {
		final Object value = values.get(key);
		if (value instanceof Boolean b) {
			return b;
		}
		// A string counts as true only when Boolean.parseBoolean accepts it; any other string is
		// false.
		return value instanceof String s ? Boolean.parseBoolean(s) : defaultValue;
	}

	public void put(@NotNull String key, boolean value) {
		values.put(key, value);
	}

	public void put(@NotNull String key, @NotNull String value) {
		values.put(key, value);
	}

	public long getLong(@NotNull String key, long defaultValue) {
		final Object value = values.get(key);
		if (value instanceof Number n) {
			return n.longValue();
		}
		try {
			// A string is trimmed and parsed, and a malformed one gives the default.
			return value instanceof String s ? Long.parseLong(s.trim()) : defaultValue;
		}
		catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public void setLong(@NotNull String key, long value) {
		values.put(key, value);
	}

	/**
	 * True for a key that is present even when it maps to null.
	 */
	public boolean contains(@NotNull String key) {
		return values.containsKey(key);
	}

	/**
	 * Removes the key with whatever it holds.
	 */
	public void remove(@NotNull String key) {
		values.remove(key);
	}

	@Nullable
	public ConfigNode getChild(@NotNull String key) {
		// A key that holds a scalar or a list gives null.
		return values.get(key) instanceof Map<?, ?> map ? new ConfigNode(asMap(map), null) : null;
	}

	@NotNull
	public ConfigNode getOrCreateChild(@NotNull String key) {
		final ConfigNode child = getChild(key);
		if (child != null) {
			return child;
		}
		final Map<String, Object> map = new LinkedHashMap<>();
		// A key that held a non-map value is overwritten with the new empty map; ensureArray does
		// the same for non-list values.
		values.put(key, map);
		return new ConfigNode(map, null);
	}

	@Nullable
	public ConfigArray getArray(@NotNull String key) {
		return values.get(key) instanceof List<?> list ? new ConfigArray(asList(list)) : null;
	}

	@NotNull
	public ConfigArray ensureArray(@NotNull String key) {
		final ConfigArray array = getArray(key);
		if (array != null) {
			return array;
		}
		final List<Object> list = new ArrayList<>();
		values.put(key, list);
		return new ConfigArray(list);
	}

	@Nullable
	Object getValue(@NotNull String key) {
		return values.get(key);
	}

	void setValue(@NotNull String key, @Nullable Object value) {
		if (value == null) {
			values.remove(key);
		}
		else {
			values.put(key, value);
		}
	}

	boolean isSame(@NotNull ConfigNode other) {
		// Identity check on the wrapped map, because wrappers are created anew on each access.
		return values == other.values;
	}

	@SuppressWarnings("unchecked")
	@NotNull
	static Map<String, Object> asMap(@NotNull Map<?, ?> map) {
		// The cast changes only the static type; no entries are checked or copied.
		return (Map<String, Object>)map;
	}

	@SuppressWarnings("unchecked")
	@NotNull
	private static List<Object> asList(@NotNull List<?> list) {
		return (List<Object>)list;
	}
}
