package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Which refs the Log shows: none when refs are hidden, tags only when asked, refs/meta/* only
 * when {@code log.showMetaRefs} is set.
 */
public final class RefFilterPolicy implements CommitRowFilter {
	private final boolean hideRefs;

	public RefFilterPolicy(boolean hideRefs) {
		this.hideRefs = hideRefs;
	}

	@NotNull
	public Object getKey() {
		return List.of(hideRefs);
	}

	@Override
	public boolean accepts(@NotNull RefRow row, @NotNull GraphData data, boolean showTags) {
		return !hideRefs
			&& (showTags || !row.getKind().equals("tag"))
			&& (data.getContext().getOptions().showMetaRefs() || !row.getId().refName().startsWith("refs/meta/"));
	}
}
