/*
 * Holds a failed detection's report: a title key, a message and its details, set in the
 * constructor and only read through the getters.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Why auto-detection found nothing, as a message with details.
 */
final class DetectionFailure {

	@NotNull
	private final String titleKey;
	@NotNull
	private final String message;
	@NotNull
	private final String details;

	DetectionFailure(@NotNull String titleKey, @NotNull String message, @NotNull String details) {
		this.titleKey = titleKey;
		this.message = message;
		this.details = details;
	}

	@NotNull
	String getTitleKey() {
		return titleKey;
	}

	@NotNull
	String getMessage() {
		return message;
	}

	@NotNull
	String getDetails() {
		return details;
	}
}
