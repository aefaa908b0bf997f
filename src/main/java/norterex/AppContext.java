package norterex;

import java.text.DateFormat;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the views of a repository window share: the UI settings, the agent backends, the usage log,
 * the date format, the background executor and the window's session (null where no window runs).
 */
public record AppContext(@NotNull Settings settings, @NotNull AppServices services, @NotNull Usage usage,
                         @NotNull Dates dates, @NotNull Executor executor, @Nullable Session session) implements BackgroundWorker {

	/**
	 * Logs which actions are used.
	 */
	public static final class Usage {
		private static final ActionLog LOG = Resources.getLogger("norterex.usage");

		public void track(@NotNull String name) {
			LOG.debug("used " + name);
		}
	}

	public record Dates(@NotNull DateFormat formatter) {
	}

	@NotNull
	@Override
	public Executor getExecutor() {
		return executor;
	}
}
