package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The text typed into the History view's filter field: keeps the commits whose id, message or
 * refs contain it.
 */
public record CommitFilter(@NotNull String text) {
	@Nullable
	public static Object toKey(@Nullable CommitFilter filter) {
		return filter != null ? filter.text : null;
	}

	/** The commits the filter keeps, in their order. */
	@NotNull
	public List<GraphCommit> apply(@NotNull List<GraphCommit> commits) {
		final List<NodeAttribute> attributes = new ArrayList<>();
		new CommitMatchFilter(attributes::add, false);
		return NodeMatcher.withText(text, () -> {
			final List<GraphCommit> kept = new ArrayList<>();
			for (GraphCommit commit : commits) {
				if (attributes.stream().allMatch(attribute -> attribute.acceptsObject(commit.getNode()))) {
					kept.add(commit);
				}
			}
			return kept;
		});
	}
}
