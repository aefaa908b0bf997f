/*
 * Holds the model snapshot shown, the last requested refresh and a sequence counter; update
 * replaces either part only when it is given and logs the reason.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The model shown and the refresh requested last; callers synchronize on it.
 */
public final class TargetState {
	@NotNull private ModelSnapshot snapshot;
	@NotNull private RefreshTarget requested;
	private int lastSequence;

	public TargetState(@NotNull ModelSnapshot snapshot, @NotNull RefreshTarget requested) {
		this.snapshot = snapshot;
		this.requested = requested;
		// The counter starts at the first request's sequence, so nextSequence returns values above
		// it: sequence 5 gives 6 next.
		this.lastSequence = requested.sequence;
	}

	@NotNull
	public Model getTarget() {
		return snapshot.model;
	}

	@NotNull
	public RefreshTarget getRequested() {
		return requested;
	}

	@NotNull
	public ModelSnapshot getSnapshot() {
		return snapshot;
	}

	/** A new sequence number, higher than all before. */
	public int nextSequence() {
		return ++lastSequence;
	}

	/**
	 * A null argument keeps the current value, so a call can replace only the snapshot or only the
	 * request.
	 */
	public void update(@Nullable ModelSnapshot snapshot, @Nullable RefreshTarget requested, @NotNull String reason) {
		if (snapshot != null) {
			this.snapshot = snapshot;
		}
		if (requested != null) {
			this.requested = requested;
		}
		ModelManager.log.debug("target state: " + reason + " -> " + this.requested);
	}
}
