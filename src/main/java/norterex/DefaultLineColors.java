package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;

/**
 * The grays of the graph: for merge commits' text and for inactive lines.
 */
public final class DefaultLineColors {
	private static final Color MERGE_COMMIT = new Color(0x80, 0x80, 0x80);
	private static final LineColors INACTIVE = LineColors.of(new Color(0xc8, 0xc8, 0xc8));

	@NotNull private final GraphSettings settings;

	public DefaultLineColors(@NotNull GraphSettings settings) {
		this.settings = settings;
	}

	@NotNull
	public Color getMergeCommitColor() {
		return MERGE_COMMIT;
	}

	/** The colours of inactive lines: light gray, on high-DPI displays its darker accent, as thin lines look lighter there. */
	@NotNull
	public LineColors getInactiveColors() {
		return ScalingCheck.isScaledAtLeast(2, settings) ? LineColors.of(INACTIVE.getAccentColor()) : INACTIVE;
	}
}
