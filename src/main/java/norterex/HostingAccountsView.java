package norterex;

import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * The Preferences page of the hosting accounts: the {@link SettingsParent} of the window's hosting
 * providers. OK saves the account being edited, as the page's own Save does.
 */
final class HostingAccountsView implements AgentView {

	@NotNull
	private final HostingProviders hosting;
	@NotNull
	private final BackgroundWorker worker;
	@NotNull
	private final ParentWindow window;
	private SettingsParent accounts;

	HostingAccountsView(@NotNull HostingProviders hosting, @NotNull BackgroundWorker worker, @NotNull ParentWindow window) {
		this.hosting = hosting;
		this.worker = worker;
		this.window = window;
	}

	@Override
	public void createControl(@NotNull Composite container) {
		container.setLayout(new FillLayout());
		accounts = new SettingsParent(container, hosting, worker, window);
	}

	@Override
	public void setModel(@NotNull Section section) {
		section.add(accounts.getControl());
	}

	@Override
	public void refresh() {
		// the page checks an account's values when it saves it
	}

	void save() {
		accounts.save();
	}
}
