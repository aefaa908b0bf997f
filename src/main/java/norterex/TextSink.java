package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Receives label text piece by piece.
 */
public interface TextSink {
	void append(@NotNull String text, @NotNull TextStyle style);
}
