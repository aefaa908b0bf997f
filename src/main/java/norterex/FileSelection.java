package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A selection of work tree files by kind and status, e.g. every file of the work tree.
 */
public record FileSelection(@NotNull Kind kind, @NotNull Status status) {
	public enum Kind {
		DIRECTORY
	}

	public enum Status {
		ALL
	}
}
