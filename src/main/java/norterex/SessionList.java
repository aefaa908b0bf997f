package norterex;

import java.util.List;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The session list with its two options, "Only Current Session" and "Show Stored Sessions", in its
 * context menu; it takes its rows from the provider again every few seconds.
 */
final class SessionList {

	private static final int REFRESH_INTERVAL = 2000;

	final State state = new State();
	@Nullable
	SessionItem item;
	@NotNull
	final SessionListPanel list;
	@NotNull
	private final AgentProcessModel model;
	@NotNull
	private final Provider rows;

	/**
	 * Holds the options, so the toggles read them when a menu shows.
	 */
	static final class State {
		@NotNull
		private ListOptions options = new ListOptions(false, true);

		@NotNull
		ListOptions getOptions() {
			return options;
		}
	}

	SessionList(@NotNull AppContext context, @NotNull AgentProcessModel model, @NotNull Composite parent, @NotNull Provider rows) {
		this.model = model;
		this.rows = rows;
		list = new SessionListPanel(context, model, parent);
		list.addSelectionListener(reason -> {
			// with Only Current Session, a draft started from an agent's button becomes the current session at once
			if (!state.options.isPrimaryEnabled() || list.hasDraftSelected()) {
				item = model.getSessions().stream().filter(row -> list.getSelectedKeys().contains(row.getKey())).findFirst().orElse(null);
				if (state.options.isPrimaryEnabled()) {
					refreshState();
				}
			}
		});
		list.setMenu(menu -> {
			final MenuPopulator footer = currentProvider().getFooter();
			if (footer != null) {
				footer.populate(menu);
			}
		}, List.of(new PrimaryToggleItem(this, "Only Current Session"), new SecondaryToggleItem(this, "Show Stored Sessions")));
		new SessionListRefresher(this, REFRESH_INTERVAL, true, list.getControl());
		refreshState();
	}

	@NotNull
	Control getControl() {
		return list.getControl();
	}

	void togglePrimary() {
		state.options = new ListOptions(!state.options.isPrimaryEnabled(), state.options.isSecondaryEnabled());
		refreshState();
	}

	void toggleSecondary() {
		state.options = new ListOptions(state.options.isPrimaryEnabled(), !state.options.isSecondaryEnabled());
		refreshState();
	}

	/**
	 * Shows the provider's rows as the options say.
	 */
	void refreshState() {
		// with the option, the current row is taken fresh; a session whose row the model awaits, started by a draft's prompt
		// or launched from the graph, becomes it
		final SelectedSessionState current = model.getCurrentState();
		if (state.options.isPrimaryEnabled()) {
			final String id = current.getStatus() == SessionStatus.LOADING_STORED && model.getSelectedAgents().isEmpty() ? current.getSessionId()
					: item instanceof AgentSessionItem session ? session.getSessionId() : null;
			item = rows.getItems().stream().filter(row -> row instanceof AgentSessionItem session && session.getSessionId().equals(id)).findFirst().orElse(item);
		}
		// the model shows a selected draft itself
		model.setInputItems((state.options.isPrimaryEnabled() && item instanceof DraftSessionItem ? List.<SessionItem>of() : currentProvider().getItems()).stream()
				.filter(row -> state.options.isSecondaryEnabled() || !(row instanceof AgentSessionItem session && session.isStored()))
				.toList());
		list.refresh();
	}

	@NotNull
	private Provider currentProvider() {
		return state.options.isPrimaryEnabled() && item != null ? new SingletonListProvider(this) : rows;
	}
}
