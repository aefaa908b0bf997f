package norterex;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What hosting providers tell about a repository, by key.
 */
public record ProviderState(@NotNull Map<String, String> values) {
	public static final ProviderState EMPTY = new ProviderState(Map.of());

	/**
	 * Merges the changes made since {@code base} in this state and in {@code latest}.
	 *
	 * @param provider the provider whose state this is, if known
	 * @return the merged state, or null when both changed a key differently
	 */
	@Nullable
	public ProviderState merge(@Nullable ProviderBase provider, @NotNull ProviderState base, @NotNull ProviderState latest) {
		final Map<String, String> merged = new HashMap<>(values);
		final Set<String> keys = new HashSet<>(base.values.keySet());
		keys.addAll(latest.values.keySet());
		for (String key : keys) {
			final String baseValue = base.values.get(key);
			final String latestValue = latest.values.get(key);
			if (Objects.equals(baseValue, latestValue)) {
				continue;
			}
			if (!Objects.equals(values.get(key), baseValue) && !Objects.equals(values.get(key), latestValue)) {
				return null;
			}
			if (latestValue != null) {
				merged.put(key, latestValue);
			}
			else {
				merged.remove(key);
			}
		}
		return merged.equals(values) ? this : new ProviderState(Map.copyOf(merged));
	}
}
