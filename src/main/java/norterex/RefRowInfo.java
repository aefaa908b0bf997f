package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The ref row a double click was on.
 */
public record RefRowInfo(@NotNull ErrorInfo id, @Nullable ErrorInfo target, @NotNull String name, @NotNull String kind, @NotNull String details) {
	@NotNull
	public static RefRowInfo create(@NotNull ErrorInfo id, @Nullable ErrorInfo target, @NotNull String name, @NotNull String kind, @NotNull String details) {
		return new RefRowInfo(id, target, name, kind, details);
	}

	@NotNull
	public ErrorInfo getId() {
		return id;
	}

	/** A symbolic ref (like a remote's HEAD) stands for the row of its target. */
	public boolean isSynthetic() {
		return target != null;
	}
}
