package norterex;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

/**
 * Runs a part's work off the UI thread.
 */
public interface BackgroundWorker {
	@NotNull
	Executor getExecutor();
}
