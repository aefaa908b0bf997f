package norterex;

import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

/**
 * Logs how long a piece of work took.
 */
public final class Timing {

	private Timing() {
	}

	public static void log(long startMs, long endMs, @NotNull Supplier<String> what, @NotNull ActionLog log) {
		if (log.isDebugEnabled()) {
			log.debug(what.get() + " took " + (endMs - startMs) + " ms");
		}
	}
}
