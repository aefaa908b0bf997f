package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds the diff that the changes view shows and computes it again after an edit.
 */
interface DiffModelHolder {

	@Nullable
	DiffModel getDiffModel();

	/**
	 * Runs an edit, keeping the focus on the given side (null: the unified pane).
	 */
	void execute(@NotNull Runnable edit, @Nullable Side side);

	/**
	 * Computes the diff again, on this thread.
	 */
	void refresh();

	void showDiffModel(@NotNull DiffModel model, @Nullable Side side);
}
