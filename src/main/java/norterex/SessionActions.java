package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Which actions the selection of the Agent process list allows: open, act on several, stop (only
 * processes that are not stored), and send the queued messages of several.
 */
public record SessionActions(boolean open, boolean multiple, boolean stop, boolean sendQueued) {

	@NotNull
	public static SessionActions none() {
		return new SessionActions(false, false, false, false);
	}
}
