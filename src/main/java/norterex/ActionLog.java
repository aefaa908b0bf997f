/*
 * Wraps a System.Logger looked up by name and maps each method to one JDK level, with warn mapped
 * to WARNING. The is*Enabled checks let callers skip building messages the logger would drop.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A named logger of the program, written through the JDK's {@link System.Logger}.
 */
public final class ActionLog {

	private final System.Logger logger;

	/**
	 * Package-private, so loggers are made only inside this package.
	 */
	ActionLog(@NotNull String name) {
		logger = System.getLogger(name);
	}

	public boolean isDebugEnabled() {
		return logger.isLoggable(System.Logger.Level.DEBUG);
	}

	public boolean isTraceEnabled() {
		return logger.isLoggable(System.Logger.Level.TRACE);
	}

	public void trace(@NotNull String message) {
		logger.log(System.Logger.Level.TRACE, message);
	}

	public void debug(@NotNull String message) {
		logger.log(System.Logger.Level.DEBUG, message);
	}

	public void info(@NotNull String message) {
		logger.log(System.Logger.Level.INFO, message);
	}

	public void warn(@NotNull String message) {
		logger.log(System.Logger.Level.WARNING, message);
	}

	/**
	 * A null message is passed to the logger as it is.
	 */
	public void error(@Nullable String message) {
		logger.log(System.Logger.Level.ERROR, message);
	}

	public void error(@Nullable String message, @NotNull Throwable throwable) {
		logger.log(System.Logger.Level.ERROR, message, throwable);
	}
}
