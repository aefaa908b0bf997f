package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Told, on the refreshing thread, when a refresh starts and ends and of its progress.
 */
public interface ProgressListener {
	void refreshingChanged(boolean refreshing);

	void statusChanged(@NotNull String text, boolean important);
}
