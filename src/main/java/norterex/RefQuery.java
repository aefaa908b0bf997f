package norterex;

import java.util.Collection;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the History view shows: all commits, or those the filter keeps.
 */
public record RefQuery(@Nullable CommitFilter filter) {
	@Nullable
	public CommitFilter getFilter() {
		return filter;
	}

	/** The refs whose names contain the filter text. */
	@NotNull
	public RefSelection create(@NotNull Collection<GraphRef> refs) {
		final Set<GraphRef> selected = new HashSet<>();
		if (filter != null) {
			for (GraphRef ref : refs) {
				if (ref.getShortName().toLowerCase(Locale.ROOT).contains(filter.text().toLowerCase(Locale.ROOT))) {
					selected.add(ref);
				}
			}
		}
		return selected.isEmpty() ? RefSelection.EMPTY : new RefSelection(selected);
	}
}
