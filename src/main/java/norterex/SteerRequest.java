/*
 * An immutable effect holding steer text, an id and its target; StateUpdater numbers the ids and
 * matches them in steerDone to drop the request once the turn answers.
 */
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
	private final EffectTarget target;

	public SteerRequest(long id, @NotNull String text, @NotNull EffectTarget target) {
		this.id = id;
		this.text = text;
		this.target = target;
	}

	public long getId() {
		return id;
	}

	@NotNull
	public String getText() {
		return text;
	}

	@NotNull
	public EffectTarget getTarget() {
		return target;
	}
}
