package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tells what the mouse is over in a row.
 */
public interface HoverSource {
	@Nullable
	HoverTarget findTarget(@NotNull CommitRow row, int x);
}
