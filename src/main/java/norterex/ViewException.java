package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A view cannot take over what the user entered; the message says why.
 */
public class ViewException extends Exception {

	@Nullable
	private final String details;

	public ViewException(@NotNull String message, @Nullable String details) {
		super(message);
		this.details = details;
	}

	@Nullable
	public String getDetails() {
		return details;
	}
}
