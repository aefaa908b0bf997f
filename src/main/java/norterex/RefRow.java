package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A ref shown with a commit row; a symbolic ref points to the row of its target.
 */
public final class RefRow {
	@NotNull private final GraphRef ref;
	@Nullable private final RefId targetId;

	public RefRow(@NotNull GraphRef ref, @Nullable RefId targetId) {
		this.ref = ref;
		this.targetId = targetId;
	}

	@NotNull
	public GraphRef getRef() {
		return ref;
	}

	@NotNull
	public RefId getId() {
		return new RefId(ref.getRef().getName());
	}

	@Nullable
	public RefId getTargetId() {
		return targetId;
	}

	/** Refs under refs/ can be checked out or revealed; others (like the stash) cannot. */
	public boolean isNavigable() {
		return !ref.getKind().equals("stash");
	}

	@NotNull
	public String getName() {
		return ref.getShortName();
	}

	@NotNull
	public String getKind() {
		return ref.getKind();
	}

	/** The commit id the ref points to. */
	@NotNull
	public String getDetails() {
		return ref.getRef().getCommitId();
	}
}
