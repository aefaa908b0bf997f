package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A layout with the key (compared by identity) it was built for.
 */
final class CachedLayout {

	private final Object key;
	private final LineLayout layout;

	CachedLayout(@NotNull Object key, @NotNull LineLayout layout) {
		this.key = key;
		this.layout = layout;
	}

	@NotNull
	Object getKey() {
		return key;
	}

	@NotNull
	LineLayout getLayout() {
		return layout;
	}
}
