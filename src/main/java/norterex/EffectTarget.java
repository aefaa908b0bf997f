package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Which saved context an effect goes to: the composer's (the name is the agent's) or a
 * conversation's (the name is its session).
 */
public final class EffectTarget {

	@NotNull
	private final LoadKind mode;
	@NotNull
	private final String name;

	public EffectTarget(@NotNull LoadKind mode, @NotNull String name) {
		this.mode = mode;
		this.name = name;
	}

	@NotNull
	public LoadKind getMode() {
		return mode;
	}

	@NotNull
	public String getName() {
		return name;
	}
}
