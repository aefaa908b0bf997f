/*
 * Each check throws at once: notNull with a NullPointerException, the assertions with an
 * IllegalStateException; the @Contract annotations tell null-analysis tools that the failing
 * branch does not return.
 */
package norterex;

import java.util.function.Supplier;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Run-time checks of the program's own assumptions; a failed check is a programming error.
 */
public final class Checks {

	private Checks() {
	}

	@Contract("null -> fail")
	@NotNull
	public static <T> T notNull(@Nullable T value) {
		if (value == null) {
			throw new NullPointerException("unexpected null");
		}
		return value;
	}

	@Contract("false -> fail")
	public static void assertTrue(boolean condition) {
		if (!condition) {
			throw new IllegalStateException("check failed");
		}
	}

	@Contract("false, _ -> fail")
	public static void assertWithMessage(boolean condition, @NotNull Supplier<String> message) {
		if (!condition) {
			throw new IllegalStateException(message.get());
		}
	}

	public static void assertUiThread() {
		// Display.getCurrent is null on a thread without a Display, so this fails off the UI
		// thread and names the offending thread.
		assertWithMessage(Display.getCurrent() != null, () -> "not on the UI thread: " + Thread.currentThread().getName());
	}
}
