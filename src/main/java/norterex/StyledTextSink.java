/*
 * Records each appended piece with its style, forcing bold while setBold(true) is in effect;
 * getText joins the pieces in order.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Collects the pieces of a label; text appended while bold is on is bold.
 */
public final class StyledTextSink implements TextSink {
	private final List<ValuePair<String, TextStyle>> pieces = new ArrayList<>();
	private boolean bold;

	public void setBold(boolean bold) {
		this.bold = bold;
	}

	@Override
	public void append(@NotNull String text, @NotNull TextStyle style) {
		// Bold mode only adds bold and keeps the hint flag; a piece already bold, or any piece
		// with bold off, keeps its style.
		pieces.add(new ValuePair<>(text, bold && !style.bold() ? new TextStyle(true, style.hint()) : style));
	}

	@NotNull
	public List<ValuePair<String, TextStyle>> getPieces() {
		// Returns the list itself, so the caller sees later appends.
		return pieces;
	}

	@NotNull
	public String getText() {
		final StringBuilder text = new StringBuilder();
		for (ValuePair<String, TextStyle> piece : pieces) {
			text.append(piece.first);
		}
		return text.toString();
	}
}
