package norterex;

import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The order of the ref labels of a row: the current branch, branches, remote branches, tags, the
 * rest; by name within each.
 */
public final class RefRows {
	private static final List<String> KINDS = List.of("branch", "remote", "tag", "stash", "other");

	private RefRows() {
	}

	@NotNull
	public static List<RefRow> sort(@NotNull List<RefRow> rows, @NotNull Repository repository) {
		final String current = rows.size() > 1 ? repository.getCurrentBranch() : null;
		return CollectionUtils.sorted(rows, Comparator.comparing((RefRow row) -> !row.getId().refName().equals(current))
			.thenComparing(row -> KINDS.indexOf(row.getKind()))
			.thenComparing(RefRow::getName));
	}
}
