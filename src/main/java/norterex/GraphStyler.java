package norterex;

import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Decides the colours and styles of the graph's lines, nodes and commit texts.
 */
public interface GraphStyler {
	/**
	 * @param primaryNodes the nodes of the row being painted
	 * @param primaryHover whether the row is hovered over
	 * @param lineHover    whether the line is hovered over
	 */
	void styleLine(GraphLine line, List<CommitNode> primaryNodes, boolean primaryHover, boolean lineHover, LineStyle style);

	@NotNull
	LineColors getNodeColors(@NotNull CommitNode node, boolean primaryHover, boolean hover);

	@NotNull
	NodeStyle getNodeStyle(@NotNull CommitNode node);

	/** The colour of the commit's text; null for the default. */
	@Nullable
	Color getTextColor(@NotNull CommitNode node, boolean hover);
}
