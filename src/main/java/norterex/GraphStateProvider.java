package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes the styler chain of a graph: branch colours, gray merge commits and, when asked, the
 * selected commit's first-parent line highlighted.
 */
public final class GraphStateProvider {
	@NotNull private final GraphSettings settings;

	public GraphStateProvider(@NotNull GraphSettings settings) {
		this.settings = settings;
	}

	@NotNull
	public GraphState prepare(@Nullable CommitGraph graph, @NotNull GraphStateOptions options) {
		final BaseGraphStyler colors = new CustomColorRenderer(graph, new LineColorManager(LineColors.of(new Color(Display.getCurrent(), 128, 128, 128))), settings);
		final BaseGraphStyler gray = new MergeCommitGrayRenderer(colors, settings);
		return new GraphState(options.highlightFirstParents() ? new FirstParentHighlighter(gray, settings) : gray, settings);
	}
}
