/*
 * An immutable input effect that pairs a composer context body with the target naming the saved
 * context it goes to. Both are set once in the constructor.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Saves the composer context of a conversation state.
 */
public final class DispatchEvent implements InputEffect {

	@NotNull
	private final EventBody body;
	@NotNull
	private final EffectTarget target;

	public DispatchEvent(@NotNull EventBody body, @NotNull EffectTarget target) {
		this.body = body;
		this.target = target;
	}

	@NotNull
	public EventBody getBody() {
		return body;
	}

	@NotNull
	public EffectTarget getTarget() {
		return target;
	}
}
