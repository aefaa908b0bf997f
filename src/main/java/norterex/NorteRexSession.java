package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/**
 * The open repository and the background worker of the window.
 */
public final class NorteRexSession {
	@NotNull private final File repository;
	@NotNull private final BackgroundWorker worker;

	public NorteRexSession(@NotNull File repository, @NotNull BackgroundWorker worker) {
		this.repository = repository;
		this.worker = worker;
	}

	@NotNull
	public BackgroundWorker getWorker() {
		return worker;
	}

	@NotNull
	public DisplayOptions getDisplayOptions() {
		return new DisplayOptions(true);
	}

	/**
	 * @param unlimited whether diffs of any size are computed
	 * @param maxSize   the largest diff otherwise
	 */
	@NotNull
	DiffOptions getDiffOptions(boolean unlimited, long maxSize) {
		return new DiffOptions(repository, unlimited ? Long.MAX_VALUE : maxSize);
	}
}
