package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A styler that draws the checked-out commit's node bold and takes the commit's colours for its
 * hovered text.
 */
public abstract class BaseGraphStyler implements GraphStyler {
	@NotNull
	@Override
	public NodeStyle getNodeStyle(@NotNull CommitNode node) {
		return ((GraphCommit) node.getCommit()).getState() == CommitState.HEAD ? NodeStyle.bold : NodeStyle.normal;
	}

	@Nullable
	@Override
	public Color getTextColor(@NotNull CommitNode node, boolean hover) {
		return hover ? getNodeColors(node, false, false).getAccentColor() : null;
	}
}
