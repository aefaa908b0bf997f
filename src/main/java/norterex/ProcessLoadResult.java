package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A stored process with its saved context; no load when it is gone, with an error when it could not
 * be read.
 */
public final class ProcessLoadResult {

	@Nullable
	private final StoredLoad load;
	@NotNull
	private final ResumeResult resumeResult;
	@Nullable
	private final String error;

	public ProcessLoadResult(@Nullable StoredLoad load, @NotNull ResumeResult resumeResult, @Nullable String error) {
		this.load = load;
		this.resumeResult = resumeResult;
		this.error = error;
	}

	@Nullable
	public StoredLoad getLoad() {
		return load;
	}

	@NotNull
	public ResumeResult getResumeResult() {
		return resumeResult;
	}

	@Nullable
	public String getError() {
		return error;
	}
}
