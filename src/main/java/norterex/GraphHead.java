package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * The head a graph was loaded for.
 */
public record GraphHead(@Nullable Ref ref) {
	@Nullable
	public Ref getRef() {
		return ref;
	}
}
