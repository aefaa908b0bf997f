package norterex;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.jetbrains.annotations.NotNull;

/**
 * The details of an error for a message dialog: its message chain and stack trace.
 */
public final class ErrorDetails {

	private ErrorDetails() {
	}

	@NotNull
	public static String of(@NotNull Throwable throwable) {
		final StringWriter trace = new StringWriter();
		throwable.printStackTrace(new PrintWriter(trace));
		return trace.toString();
	}
}
