package norterex;

import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The innermost styler: it colours lines and nodes; a hovered line is marked as hovered on its
 * commit.
 */
public abstract class AbstractLineColorizer extends BaseGraphStyler {
	@NotNull protected final LineColorManager colorProvider;
	@NotNull protected final GraphSettings prefs;

	protected AbstractLineColorizer(@NotNull LineColorManager colorProvider, @NotNull GraphSettings prefs) {
		this.colorProvider = colorProvider;
		this.prefs = prefs;
	}

	public abstract void applyLineStyle(GraphLine line, List<CommitNode> primaryNodes, boolean primaryHovered, LineStyle style);

	@NotNull
	public abstract LineColors getCommitColors(@NotNull CommitNode node);

	/** The colour of a key such as a ref label's line; null if it has none. */
	@Nullable
	public abstract Color getKeyColor(@NotNull LineKey key, @Nullable LineKey fallback, boolean primaryHovered);

	@Override
	public void styleLine(GraphLine line, List<CommitNode> primaryNodes, boolean primaryHover, boolean lineHover, LineStyle style) {
		applyLineStyle(line, primaryNodes, primaryHover, style);
		if (lineHover) {
			style.setHoverKind(HoverKind.HOVER_ON_COMMIT);
		}
	}

	@NotNull
	@Override
	public LineColors getNodeColors(@NotNull CommitNode node, boolean primaryHover, boolean hover) {
		final LineColors colors = getCommitColors(node);
		return primaryHover && hover ? LineColors.of(colors.getAccentColor()) : colors;
	}
}
