/*
 * Every styling call, for lines, node colours, node styles and text colour, is forwarded unchanged
 * to the wrapped styler. A subclass overrides only the decisions it alters and reaches the rest
 * through getDelegate.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A styler that changes what another styler decides.
 */
public abstract class DelegatingGraphStyler extends BaseGraphStyler {
	@NotNull private final BaseGraphStyler delegate;

	protected DelegatingGraphStyler(@NotNull BaseGraphStyler delegate) {
		this.delegate = delegate;
	}

	/**
	 * The wrapped styler is held as a BaseGraphStyler but handed out typed as the GraphStyler
	 * interface.
	 */
	@NotNull
	public GraphStyler getDelegate() {
		return delegate;
	}

	@Override
	public void styleLine(GraphLine line, List<CommitNode> primaryNodes, boolean primaryHover, boolean lineHover, LineStyle style) {
		delegate.styleLine(line, primaryNodes, primaryHover, lineHover, style);
	}

	@NotNull
	@Override
	public LineColors getNodeColors(@NotNull CommitNode node, boolean primaryHover, boolean hover) {
		return delegate.getNodeColors(node, primaryHover, hover);
	}

	@NotNull
	@Override
	public NodeStyle getNodeStyle(@NotNull CommitNode node) {
		return delegate.getNodeStyle(node);
	}

	@Nullable
	@Override
	public Color getTextColor(@NotNull CommitNode node, boolean hover) {
		return delegate.getTextColor(node, hover);
	}
}
