/*
 * Combines two menu fillers into one populator that calls both each time the menu is filled.
 */
package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Fills the output's context menu: the panel's items, then the host's.
 */
final class OutputMenuHandlers implements MenuPopulator {
	@NotNull
	private final Consumer<Menu> hostItems;
	@NotNull
	private final Consumer<Menu> panelItems;

	OutputMenuHandlers(@NotNull Consumer<Menu> hostItems, @NotNull Consumer<Menu> panelItems) {
		this.hostItems = hostItems;
		this.panelItems = panelItems;
	}

	@Override
	public void populate(@NotNull Menu menu) {
		// The order of these calls sets the menu order: the panel's items come before the host's.
		panelItems.accept(menu);
		hostItems.accept(menu);
	}
}
