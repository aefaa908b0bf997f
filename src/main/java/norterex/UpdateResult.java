package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A new conversation state, what it asks to be done, and whether it differs from the one before.
 */
public final class UpdateResult {

	@NotNull
	private final PromptNode snapshot;
	@NotNull
	private final List<InputEffect> effects;
	private final boolean changed;

	public UpdateResult(@NotNull PromptNode snapshot, @NotNull List<InputEffect> effects, boolean changed) {
		this.snapshot = snapshot;
		this.effects = List.copyOf(effects);
		this.changed = changed;
	}

	@NotNull
	public PromptNode getSnapshot() {
		return snapshot;
	}

	@NotNull
	public List<InputEffect> getEffects() {
		return effects;
	}

	public boolean isChanged() {
		return changed;
	}
}
