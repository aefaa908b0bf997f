package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Work that runs under a progress monitor, off the UI thread.
 */
interface ProgressCallable {

	Object call(@NotNull ProgressMonitor progress) throws IOException;
}
