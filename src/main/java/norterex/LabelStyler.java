package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The text styles of commit labels: the checked-out commit's label is bold.
 */
public final class LabelStyler {
	@NotNull
	public TextStyle styleFor(@NotNull LabelColor color) {
		return color == LabelColor.head ? new TextStyle(true, false) : TextStyle.PLAIN;
	}

	public static void append(@NotNull String text, @NotNull TextStyle style, @NotNull TextSink sink) {
		sink.append(text.replace('\n', ' ').replace('\r', ' '), style);
	}
}
