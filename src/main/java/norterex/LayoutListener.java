package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Follows the progress of a layout.
 */
public interface LayoutListener {
	void onProgress(@NotNull String step, @NotNull List<GraphLine> rows, int stepCount, @NotNull CommitSource source, int activeLinks, int inactiveLinks);
}
