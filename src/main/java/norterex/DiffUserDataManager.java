package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Passes the errors of diff computations on to the view that shows them; a cancelled computation
 * is no error.
 */
final class DiffUserDataManager {

	private final Consumer<String> errorView;

	DiffUserDataManager(@NotNull Consumer<String> errorView) {
		this.errorView = errorView;
	}

	void handleException(@NotNull DiffException exception) {
		if (!(exception instanceof CancelledException)) {
			errorView.accept(exception.getMessage());
		}
	}
}
