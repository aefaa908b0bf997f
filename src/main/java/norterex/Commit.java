package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A commit of the repository, or (with no id) the working tree on top of its parent HEAD.
 */
final class Commit {

	@Nullable
	private final String id;
	private final List<String> parentIds;

	Commit(@Nullable String id, @NotNull List<String> parentIds) {
		this.id = id;
		this.parentIds = parentIds;
	}

	/**
	 * @return the commit id, or null for the working tree
	 */
	@Nullable
	String getId() {
		return id;
	}

	@Nullable
	String getFirstParent() {
		return parentIds.isEmpty() ? null : parentIds.getFirst();
	}

	boolean isWorkingTree() {
		return id == null;
	}

	@Override
	public String toString() {
		return id == null ? "working tree" : id;
	}
}
