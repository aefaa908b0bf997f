/*
 * One requested model refresh, with fields that are final once built. The paths are copied into an
 * unmodifiable set, so later changes to the caller's collection do not reach it. Set.copyOf also
 * rejects null elements.
 */
package norterex;

import java.util.Collection;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A requested model refresh: its sequence number, whether the commits are stale, the changed paths,
 * the mode and what to reveal.
 */
public final class RefreshTarget {
	public final boolean stale;
	@NotNull public final Set paths;
	@NotNull public final RefreshMode mode;
	public final int sequence;
	@Nullable public final Ref revision;
	@Nullable public final ModelExtras extras;

	public RefreshTarget(boolean stale, @NotNull Set paths, @NotNull RefreshMode mode, int sequence, @Nullable Ref revision, @Nullable ModelExtras extras) {
		this.stale = stale;
		this.paths = Set.copyOf(paths);
		this.mode = mode;
		this.sequence = sequence;
		this.revision = revision;
		this.extras = extras;
	}

	@NotNull
	public static RefreshTarget of(int sequence) {
		// A plain refresh with only a sequence number: not stale, no paths, mode NONE, nothing to
		// reveal and no extras.
		return new RefreshTarget(false, Set.of(), RefreshMode.NONE, sequence, null, null);
	}

	@NotNull
	public static RefreshTarget of(int sequence, boolean stale, @NotNull RefreshMode mode, @NotNull Collection paths, @Nullable Ref revision) {
		return new RefreshTarget(stale, Set.copyOf(paths), mode, sequence, revision, null);
	}

	@Override
	public String toString() {
		// Example: sequence 3, stale, ACTIVE, two paths and revision refs/heads/main give "R3
		// stale ACTIVE paths=2 refs/heads/main".
		return "R" + sequence + (stale ? " stale" : "") + " " + mode + " paths=" + paths.size() + (revision != null ? " " + revision.name() : "");
	}
}
