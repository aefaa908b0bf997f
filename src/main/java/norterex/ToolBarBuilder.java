/*
 * Owns one flat tool bar and rebuilds its items from a list of actions. Each item mirrors its
 * action through a listener. detach holds the removal of each listener and is run when the items
 * are replaced or the bar is disposed, so old actions stop updating items that are gone.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.jetbrains.annotations.NotNull;

/**
 * A tool bar whose items show and run {@link ButtonAction}s, following their label, image, tooltip and enablement.
 */
final class ToolBarBuilder {

	@NotNull
	private final ToolBar toolBar;
	private final List<Runnable> detach = new ArrayList<>();

	private ToolBarBuilder(@NotNull ToolBar toolBar) {
		this.toolBar = toolBar;
		toolBar.addListener(SWT.Dispose, e -> clear());
	}

	@NotNull
	static ToolBarBuilder create(@NotNull Composite parent) {
		return new ToolBarBuilder(new ToolBar(parent, SWT.FLAT | SWT.RIGHT));
	}

	@NotNull
	ToolBar getControl() {
		return toolBar;
	}

	/**
	 * Replaces the items by those of the actions the filler adds.
	 */
	void fill(@NotNull Consumer<List<ButtonAction>> filler) {
		final List<ButtonAction> actions = new ArrayList<>();
		// The filler runs before anything is removed, so if it throws, the bar keeps its old
		// items.
		filler.accept(actions);
		clear();
		for (ToolItem item : toolBar.getItems()) {
			item.dispose();
		}
		for (ButtonAction action : actions) {
			final ToolItem item = new ToolItem(toolBar, SWT.PUSH);
			item.addListener(SWT.Selection, e -> action.run());
			final Runnable sync = () -> {
				if (!item.isDisposed()) {
					item.setText(action.getLabel());
					item.setImage(action.getImage());
					item.setToolTipText(action.getToolTip());
					item.setEnabled(action.isEnabled());
				}
			};
			// The first sync sets the item's look at once; later calls follow the action's
			// changes.
			sync.run();
			action.addListener(sync);
			detach.add(() -> action.removeListener(sync));
		}
		toolBar.pack();
		// Laying out the parent lets it make room for the bar's new size.
		toolBar.getParent().layout(true);
	}

	private void clear() {
		detach.forEach(Runnable::run);
		detach.clear();
	}
}
