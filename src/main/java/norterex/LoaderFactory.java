package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes what the model's graph is loaded with.
 */
public final class LoaderFactory {
	/** The filter of {@code log.graph.loadFilter}, or null to load all commits. */
	@Nullable
	public CommitFilter createFilter(@NotNull Path repository, @NotNull ParentWindow window) {
		final String text = new LogFilterProp().getValue();
		return text == null || text.isBlank() ? null : new CommitFilter(text.strip());
	}
}
