package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Sends text to the running turn of a conversation.
 */
public final class SteerRequest implements InputEffect {

	private final long id;
	@NotNull
	private final String text;
	@NotNull
	private final EffectTarget kind;

	public SteerRequest(long id, @NotNull String text, @NotNull EffectTarget kind) {
		this.id = id;
		this.text = text;
		this.kind = kind;
	}

	public long getId() {
		return id;
	}

	@NotNull
	public String getText() {
		return text;
	}

	@NotNull
	public EffectTarget getKind() {
		return kind;
	}
}
