/*
 * Wraps a Git ref as a row label, classifying it by the prefix of its full name and dropping that
 * prefix for display. Equality needs both the name and the commit id to match, while the hash uses
 * only the name, so equal refs always hash alike.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A ref label of a commit row.
 */
public final class GraphRef {
	@NotNull private final GitRef ref;

	public GraphRef(@NotNull GitRef ref) {
		this.ref = ref;
	}

	@NotNull
	public GitRef getRef() {
		return ref;
	}

	/** branch, remote, tag, stash or other */
	@NotNull
	public String getKind() {
		final String name = ref.getName();
		// For example, refs/remotes/origin/main gives remote, and any name matching no prefix
		// gives other.
		return name.startsWith("refs/heads/") ? "branch" : name.startsWith("refs/remotes/") ? "remote" : name.startsWith("refs/tags/") ? "tag"
			: name.equals("refs/stash") ? "stash" : "other";
	}

	/** The name without refs/heads/, refs/remotes/ or refs/tags/. */
	@NotNull
	public String getShortName() {
		final String name = ref.getName();
		for (String prefix : new String[] {"refs/heads/", "refs/remotes/", "refs/tags/"}) {
			if (name.startsWith(prefix)) {
				return name.substring(prefix.length());
			}
		}
		// Other names under refs/ lose just those five characters, so refs/stash becomes stash;
		// names outside refs/ stay whole.
		return name.startsWith("refs/") ? name.substring(5) : name;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof GraphRef other && ref.getName().equals(other.ref.getName()) && ref.getCommitId().equals(other.ref.getCommitId());
	}

	@Override
	public int hashCode() {
		return ref.getName().hashCode();
	}

	@Override
	public String toString() {
		return ref.getName();
	}
}
