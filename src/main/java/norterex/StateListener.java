package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Told when the model of a repository was updated or is gone.
 */
public interface StateListener {
	void onModelCleared(@NotNull Path path);

	/**
	 * @param commitCount the number of commits of HEAD, if known
	 */
	void onModelUpdated(@NotNull HeadState head, @Nullable Integer commitCount);
}
