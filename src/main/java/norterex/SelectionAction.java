package norterex;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An action on the selection of the views of the given types; it appears in their context menus.
 */
public abstract class SelectionAction extends ButtonAction {
	@NotNull private final ActionHost host;
	@NotNull private final List<ViewType> viewTypes;
	@Nullable private Menu menu;
	private boolean registered = true;

	protected SelectionAction(@NotNull ActionHost host, @NotNull ViewType[] viewTypes) {
		this.host = host;
		this.viewTypes = List.of(viewTypes);
	}

	protected abstract boolean isEnabled(@NotNull ActionContext context, @NotNull ActionEvent event);

	protected abstract void perform(@NotNull ActionContext context, @NotNull ActionEvent event);

	/** Adds the action to the context menu when the host shows a view of its types. */
	public void addTo(@NotNull Menu menu, @NotNull String text) {
		if (!viewTypes.contains(host.getViewType())) {
			return;
		}
		this.menu = menu;
		final MenuItem item = new MenuItem(menu, SWT.PUSH);
		item.setText(text);
		item.setEnabled(isEnabled(host.getActionContext(), new ActionEvent(menu)));
		item.addListener(SWT.Selection, e -> run());
	}

	/**
	 * @return whether the action applies to the host's selection now, until it is unregistered
	 */
	@Override
	protected boolean isTargetEnabled() {
		return registered && isEnabled(host.getActionContext(), new ActionEvent(menu));
	}

	/** Stops following the host's selection. */
	protected void unregister() {
		registered = false;
	}

	@Override
	protected void execute() {
		final ActionContext context = host.getActionContext();
		final ActionEvent event = new ActionEvent(menu);
		if (isEnabled(context, event)) {
			perform(context, event);
		}
	}
}
