/*
 * Measures operation durations only when debug logging is on, and logs slow ones at info level.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class AgentTiming
{
	private static final ActionLog LOG = Resources.getLogger("norterex.agent.stats");

	public static long startTiming()
	{
		// Long.MIN_VALUE marks "not timed", so logElapsed returns at once without reading the
		// clock.
		return LOG.isDebugEnabled() ? System.currentTimeMillis() : Long.MIN_VALUE;
	}

	public static void logElapsed(long startTime, @NotNull String operation, @NotNull String details)
	{
		if (startTime == Long.MIN_VALUE)
			return;

		// Clamped at zero in case the clock moves backwards. Example: 150 ms goes to info, 100 ms
		// goes to debug.
		long elapsed = Math.max(0L, System.currentTimeMillis() - startTime);
		String message = "operation=" + operation + " durationMs=" + elapsed + " " + details;
		if (elapsed > 100L)
			LOG.info(message);
		else
			LOG.debug(message);
	}
}
