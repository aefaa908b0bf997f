package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The ref row a double click was on.
 */
public record RefRowInfo(@NotNull RefId id, @Nullable RefId target, @NotNull String name, @NotNull String kind, @NotNull String details) {
	@NotNull
	public static RefRowInfo create(@NotNull RefId id, @Nullable RefId target, @NotNull String name, @NotNull String kind, @NotNull String details) {
		return new RefRowInfo(id, target, name, kind, details);
	}

	@NotNull
	public RefId getId() {
		return id;
	}

	/** A symbolic ref (like a remote's HEAD) stands for the row of its target. */
	public boolean isSynthetic() {
		return target != null;
	}
}
