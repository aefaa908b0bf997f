/*
 * Starts the application and builds its one window. main resolves the given folder to its Git work
 * tree top and exits with status 1 if there is none. It then runs the SWT event loop until the
 * shell is disposed. The constructor builds the Repository and View menus, a stack of views
 * starting with History, hosting accounts, agent setup and the agent panel, all sharing one thread
 * pool. set switches which control of the stack is on top.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The start: opens the repository window for the Git work tree given as first argument (default:
 * the current folder).
 */
public final class NorteRex implements ViewModeHolder {

	private final Shell shell;
	private final ParentWindow window;
	private final Menu repositoryMenu;
	private final HostingProviders hosting;
	private final AgentSetup agents;
	private final HistoryView history;
	private final RepositoryModel model;
	private final StackPane views;
	private AgentPanel agentPanel;
	@NotNull
	private ViewMode mode = ViewMode.history;
	/**
	 * Daemon threads let the JVM end after the event loop even while background tasks are still
	 * running.
	 */
	private final ExecutorService executor = Executors.newCachedThreadPool(Thread.ofPlatform().daemon().factory());

	NorteRex(@NotNull Display display, @NotNull File repository) {
		shell = new Shell(display);
		shell.setText("NorteRex - " + repository.getPath());
		shell.setLayout(new FillLayout());
		final Menu menuBar = new Menu(shell, SWT.BAR);
		shell.setMenuBar(menuBar);
		window = new ParentWindow(shell);
		repositoryMenu = addMenu(menuBar, "&Repository");
		views = new StackPane(shell);
		history = new HistoryView(views, new Repository(repository), executor);
		views.setTopControl(history.getControl());
		addItem(repositoryMenu, "&Refresh", history::refresh);
		hosting = HostingProviders.register(display, Settings.inUserHome());
		hosting.match(repository);
		final HostingAccountsView accounts = new HostingAccountsView(hosting, () -> executor, window);
		agents = new AgentSetup(window, executor, List.of(new PreferencesDialog.Page("Hosting Accounts", accounts, accounts::save)));
		final Session session = new Session(agents);
		final RepositoryTarget target = new RepositoryTarget(repository.toPath(), repository.getPath());
		// the window's Git commands run in the background and tell the session when they have finished
		final java.util.concurrent.Executor commands = command -> executor.execute(() -> {
			try {
				command.run();
			}
			finally {
				// asyncExec moves the finished notice onto the UI thread, and finally sends it
				// even when the command throws.
				display.asyncExec(() -> session.getCommandEvents().commandFinished(target));
			}
		});
		// When the preferences dialog is disposed, the current mode is applied again through the
		// agent panel, with a callback that switches to History.
		addItem(repositoryMenu, "&Preferences...", () -> agents.openPreferences(null).addListener(SWT.Dispose,
				e -> agentPanel.wrapRunnable(() -> agentPanel.applyMode(mode, () -> set(ViewMode.history, null))).run()));
		final AiNotesContext aiNotes = new AiNotesContext(this, new RepositoryRoot(repository.toPath()), new BackgroundTaskRunner(commands));
		addItem(repositoryMenu, "Drop AI Notes...", new DropAiNotesAction(aiNotes, "Drop AI Notes")::run);
		addItem(repositoryMenu, "&Fetch", () -> hosting.fetch(repository, commands, session.getCommandEvents().getWindow(window)));
		new MenuItem(repositoryMenu, SWT.SEPARATOR);
		final AgentExitGuard exitGuard = new AgentExitGuard(agents.getRuns(), shell::dispose, display::asyncExec);
		addItem(repositoryMenu, "E&xit", exitGuard::confirmAndStopAgents);
		// Setting doit to false cancels the close, so closing the window goes through the same
		// exit guard as the Exit item, the guard holding shell::dispose.
		shell.addListener(SWT.Close, e -> {
			e.doit = false;
			exitGuard.confirmAndStopAgents();
		});
		final AppContext context = new AppContext(Settings.inUserHome(), new AppServices(agents.getHost()), new AppContext.Usage(),
				new AppContext.Dates(java.text.DateFormat.getDateTimeInstance()), executor, session);
		model = agents.createModel(repository.toPath());
		final AgentLauncher launcher = new AgentLauncher(model, target);
		// Binds Mod1+Mod3 with 1, 2 or 3 to the actions keyed by the three agent backends.
		final Map<ActionType, Integer> keyStrokes = Map.of(AgentBackendRegistry.keyFor(CodexAgentBackend.INSTANCE), KeyStrokes.create(SWT.MOD1 | SWT.MOD3, '1'),
				AgentBackendRegistry.keyFor(ClaudeAgentBackend.INSTANCE), KeyStrokes.create(SWT.MOD1 | SWT.MOD3, '2'),
				AgentBackendRegistry.keyFor(DummyAgentBackend.INSTANCE), KeyStrokes.create(SWT.MOD1 | SWT.MOD3, '3'));
		// The relayout callback reads the agentPanel field when it is called, so it works even
		// though this statement is what assigns the field.
		agentPanel = new AgentPanel(context, repository.toPath(), history, history, views, views, launcher, AgentDetailsProvider::update, model,
				history::refresh, () -> set(ViewMode.history, null), entry -> set(ViewMode.agentFull, null),
				sessionId -> set(ViewMode.agentFull, sessionId), () -> target, () -> false, () -> false, history::refresh,
				() -> agentPanel.relayout(), window, new ActionRegistry(agents.getLabels(), keyStrokes), history.getControl());
		agentPanel.connect(launcher);
		// Disposing the shell disposes the agent panel and closes the agents model's manager.
		shell.addListener(SWT.Dispose, e -> {
			agentPanel.dispose();
			model.manager.close();
		});
		// "Run <Agent>" in the graph's menu
		history.agentRuns = (commit, collector) -> agentPanel.updateAgents(List.of(), commit, collector);
		final Menu viewMenu = addMenu(menuBar, "&View");
		addItem(viewMenu, "&History", () -> set(ViewMode.history, null));
		addItem(viewMenu, "&Agents", () -> set(ViewMode.agentFull, null));
		addItem(viewMenu, "Agents (&compact)", () -> set(ViewMode.agentCompact, null));
		shell.setSize(1000, 700);
		agents.showDetectedAgents();
	}

	@NotNull
	@Override
	public ViewMode get() {
		return mode;
	}

	/**
	 * Shows the view of the mode, the History view where the session supports no agents.
	 */
	@Override
	public void set(@NotNull ViewMode mode, @Nullable String sessionId) {
		this.mode = mode;
		// The field already holds the request. If the panel resolves this holder to a different
		// mode, the shown view is left unchanged.
		if (agentPanel.resolveMode(this) != mode) {
			return;
		}
		if (sessionId != null) {
			// The given session is selected in the agents model before its view is brought to the
			// top.
			model.processes.selectSessions(List.of(sessionId));
		}
		// agentFull shows the panel's whole control; any other mode but history, such as
		// agentCompact, shows only its content.
		views.setTopControl(mode == ViewMode.history ? history.getControl() : mode == ViewMode.agentFull ? agentPanel.getControl() : agentPanel.getContent());
		if (mode == ViewMode.history) {
			history.show();
		}
		else {
			agentPanel.relayout();
		}
	}

	@NotNull
	Shell getShell() {
		return shell;
	}

	@NotNull
	HostingProviders getHosting() {
		return hosting;
	}

	@NotNull
	HistoryView getHistory() {
		return history;
	}

	@NotNull
	RepositoryModel getAgentsModel() {
		return model;
	}

	@NotNull
	ParentWindow getWindow() {
		return window;
	}

	@NotNull
	static Menu addMenu(@NotNull Menu menuBar, @NotNull String text) {
		final MenuItem item = new MenuItem(menuBar, SWT.CASCADE);
		item.setText(text);
		final Menu menu = new Menu(item);
		item.setMenu(menu);
		return menu;
	}

	@NotNull
	static MenuItem addItem(@NotNull Menu menu, @NotNull String text, @NotNull Runnable action) {
		final MenuItem item = new MenuItem(menu, SWT.PUSH);
		item.setText(text);
		item.addListener(SWT.Selection, e -> action.run());
		return item;
	}

	/**
	 * @return the top-level folder of the Git work tree that holds {@code folder}, or {@code null}
	 */
	@Nullable
	static File findWorkTree(@NotNull File folder) {
		try {
			// rev-parse --show-toplevel prints the work tree's top folder. Blank output, or an
			// IOException from running git, gives null.
			final String output = CommitGraph.git(folder, "rev-parse", "--show-toplevel").trim();
			return output.isEmpty() ? null : new File(output);
		}
		catch (IOException e) {
			return null;
		}
	}

	public static void main(String[] args) {
		// Without an argument the current folder is used, made absolute so that the error message
		// and the git lookup see a full path.
		final File folder = new File(args.length > 0 ? args[0] : ".").getAbsoluteFile();
		// A path that is not a folder is rejected without running git.
		final File repository = folder.isDirectory() ? findWorkTree(folder) : null;
		if (repository == null) {
			System.err.println(folder + " is no Git repository.");
			System.exit(1);
		}

		final Display display = new Display();
		final NorteRex window = new NorteRex(display, repository);
		window.getShell().open();
		// Dispatches events until the shell is disposed, sleeping when none is waiting. The
		// display is disposed after the loop ends.
		while (!window.getShell().isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		display.dispose();
	}
}
