package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.Nullable;

/**
 * What Codex auto-detection came to: the settings to propose, or why there are none.
 */
final class CodexDetectionResult {

	@Nullable
	private final AgentLaunchSpec spec;
	@Nullable
	private final DetectionFailure failure;

	CodexDetectionResult(@Nullable AgentLaunchSpec spec, @Nullable DetectionFailure failure) {
		this.spec = spec;
		this.failure = failure;
	}

	/**
	 * @return whether settings were found that the user should confirm
	 */
	boolean shouldConfirm() {
		return spec != null;
	}

	@Nullable
	Path getExecutable() {
		return spec != null ? spec.getExecutable() : null;
	}

	@Nullable
	String getArguments() {
		return spec != null ? spec.getArguments() : null;
	}

	@Nullable
	String getModel() {
		return spec != null ? spec.getModel() : null;
	}

	@Nullable
	String getReasoningEffort() {
		return spec != null ? spec.getReasoningEffort() : null;
	}

	@Nullable
	String getMessage() {
		return failure != null ? failure.getMessage() : null;
	}

	@Nullable
	String getTitleKey() {
		return failure != null ? failure.getTitleKey() : null;
	}

	@Nullable
	String getDetails() {
		return failure != null ? failure.getDetails() : null;
	}
}
