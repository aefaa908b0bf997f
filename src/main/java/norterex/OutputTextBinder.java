/*
 * Gives an output text a context menu that is rebuilt on every SWT.Show. The menu holds a Copy
 * item wired to the owner's copySelection, then the populator's items. dispose releases the menu;
 * a later attach creates a new one.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.MenuItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The context menu of the agent output: Copy, then the items of the populator, made anew each time it opens.
 */
final class OutputTextBinder implements OutputBinder {
	@NotNull
	final AgentOutputPanel owner;
	@NotNull
	final MenuPopulator populator;
	@Nullable
	private org.eclipse.swt.widgets.Menu menu;

	OutputTextBinder(@NotNull AgentOutputPanel owner, @NotNull MenuPopulator populator) {
		this.owner = owner;
		this.populator = populator;
	}

	@Override
	public void attach(@NotNull StyledText text) {
		final org.eclipse.swt.widgets.Menu shown = new org.eclipse.swt.widgets.Menu(text);
		shown.addListener(SWT.Show, event -> {
			// Items from the last opening are disposed first, so repeated openings do not pile up
			// duplicates.
			for (MenuItem item : shown.getItems()) {
				item.dispose();
			}
			final ButtonAction copy = new ButtonAction("Copy") {
				@Override
				protected void execute() {
					owner.copySelection();
				}
			};
			// Copy is enabled only when text is selected at the moment the menu opens.
			copy.setEnabled(text.getSelectionCount() > 0);
			final Menu items = new Menu(shown);
			items.addAction(copy);
			populator.populate(items);
		});
		text.setMenu(shown);
		menu = shown;
	}

	@Override
	public void dispose() {
		if (menu != null && !menu.isDisposed()) {
			menu.dispose();
		}
		menu = null;
	}
}
