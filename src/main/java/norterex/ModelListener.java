package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Told on the UI thread when a refreshed model is published.
 */
@FunctionalInterface
public interface ModelListener {
	void notifyChanged(@NotNull Model model, @NotNull Revelation revelation, boolean finished);
}
