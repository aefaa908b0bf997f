package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Saves the composer context of a conversation state.
 */
public final class DispatchEvent implements InputEffect {

	@NotNull
	private final EventBody body;
	@NotNull
	private final EffectTarget kind;

	public DispatchEvent(@NotNull EventBody body, @NotNull EffectTarget kind) {
		this.body = body;
		this.kind = kind;
	}

	@NotNull
	public EventBody getBody() {
		return body;
	}

	@NotNull
	public EffectTarget getKind() {
		return kind;
	}
}
