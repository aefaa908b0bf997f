package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A node of a stored configuration: named values.
 */
public final class ConfigNode {

	private final Map<String, Object> values;

	public ConfigNode(@NotNull Map<String, Object> values) {
		this.values = values;
	}

	@Nullable
	public String getString(@NotNull String key) {
		final Object value = values.get(key);
		return value == null ? null : value.toString();
	}
}
