package norterex;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The Agents view's body: the session list of the repository beside the conversation page of the
 * selected session. The split weights are kept under the settings key.
 */
public final class AgentSplitView {

	@NotNull
	private final AppContext context;
	@NotNull
	private final RepositoryModel model;
	@NotNull
	private final String settingsKey;
	@NotNull
	private final SplitPane split;
	@NotNull
	final AgentPanel2 sessions;
	@NotNull
	final AgentOutputPanel page;
	@NotNull
	private final Runnable unsubscribe;
	@NotNull
	private final Runnable forkListener;

	public AgentSplitView(@NotNull AppContext context, @NotNull Composite parent, @NotNull String settingsKey,
	                      @NotNull RepositoryModel model, @NotNull ParentWindow window) {
		this.context = context;
		this.model = model;
		this.settingsKey = settingsKey;
		split = new SplitPane(parent, SWT.HORIZONTAL);
		sessions = new AgentPanel2(context, model.processes, split);
		sessions.addItem(ButtonAction.create("Refresh", () -> model.manager.reload(model.key)));
		page = new AgentOutputPanel(context, () -> model.prompt, split, window, settingsKey + ".page", menu -> {
		}, text -> Clipboard.copy((String) text, null), model.manager, model);
		split.setWeights(context.settings().getInt(settingsKey + ".left", 1), context.settings().getInt(settingsKey + ".right", 3));
		split.addListener(SWT.Dispose, e -> saveWeights());
		sessions.addSelectionListener(reason -> showSelected());
		unsubscribe = model.manager.subscribe(model.key, rows -> {
			model.processes.setInputItems((List<SessionItem>) rows);
			sessions.refresh();
			showSelected();
		});
		forkListener = model.addForkListener(this::select);
	}

	/**
	 * Selects the conversation in the list and shows it on the page.
	 */
	void select(@NotNull String sessionId) {
		if (!sessions.selectSession(sessionId)) {
			model.processes.selectSessions(List.of(sessionId));
		}
		showSelected();
	}

	private void showSelected() {
		final List<AgentSessionItem> selected = model.processes.getSelectedAgents();
		final AgentSessionItem item = selected.isEmpty() ? null : selected.getFirst();
		if (item == null) {
			page.showPane(true);
			return;
		}
		final SessionState current = page.getSelection();
		if (!item.getSessionId().equals(current.getSessionId())) {
			page.setAgent(item.isStored() ? model.manager.restoreAgent(model.prompt, item.getSessionId(), item.getTimestamp(), null)
			                              : model.manager.getAgent(model.key, item.getSessionId()), null);
		}
		page.showPane(false);
	}

	@NotNull
	public Control getControl() {
		return split;
	}

	public int getSplitWeight() {
		return split.getWeights()[0];
	}

	private void saveWeights() {
		final int[] weights = split.getWeights();
		context.settings().setInt(settingsKey + ".left", weights[0]);
		context.settings().setInt(settingsKey + ".right", weights[1]);
	}

	public void dispose() {
		unsubscribe.run();
		forkListener.run();
		page.dispose();
		sessions.dispose();
		split.dispose();
	}
}
