package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Builds the text of a location piece by piece.
 */
public final class UrlBuilder {

	private final StringBuilder text = new StringBuilder();

	@NotNull
	public UrlBuilder append(@NotNull String piece) {
		text.append(piece);
		return this;
	}

	@Override
	public String toString() {
		return text.toString();
	}
}
