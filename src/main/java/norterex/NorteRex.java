package norterex;

import java.io.File;
import java.io.IOException;
import java.util.List;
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
public final class NorteRex {

	private final Shell shell;
	private final ParentWindow window;
	private final Menu repositoryMenu;
	private final HostingProviders hosting;
	private final AgentSetup agents;
	private final HistoryView history;
	private final RepositoryModel model;
	private final ExecutorService executor = Executors.newCachedThreadPool(Thread.ofPlatform().daemon().factory());

	NorteRex(@NotNull Display display, @NotNull File repository) {
		shell = new Shell(display);
		shell.setText("NorteRex - " + repository.getPath());
		shell.setLayout(new FillLayout());
		final Menu menuBar = new Menu(shell, SWT.BAR);
		shell.setMenuBar(menuBar);
		window = new ParentWindow(shell);
		repositoryMenu = addMenu(menuBar, "&Repository");
		final StackPane views = new StackPane(shell);
		history = new HistoryView(views, new Repository(repository), executor);
		views.setTopControl(history.getControl());
		addItem(repositoryMenu, "&Refresh", history::refresh);
		hosting = HostingProviders.register(display, Settings.inUserHome());
		hosting.match(repository);
		final HostingAccountsView accounts = new HostingAccountsView(hosting, () -> executor, window);
		agents = new AgentSetup(window, executor, List.of(new PreferencesDialog.Page("Hosting Accounts", accounts, accounts::save)));
		addItem(repositoryMenu, "&Preferences...", () -> agents.openPreferences(null));
		final AiNotesContext aiNotes = new AiNotesContext(this, new RepositoryRoot(repository.toPath()), new BackgroundTaskRunner(executor));
		addItem(repositoryMenu, "Drop AI Notes...", new DropAiNotesAction(aiNotes, "Drop AI Notes")::run);
		addItem(repositoryMenu, "&Fetch", () -> hosting.fetch(repository, executor, window));
		new MenuItem(repositoryMenu, SWT.SEPARATOR);
		final AgentExitGuard exitGuard = new AgentExitGuard(agents.getRuns(), shell::dispose, display::asyncExec);
		addItem(repositoryMenu, "E&xit", exitGuard::confirmAndStopAgents);
		shell.addListener(SWT.Close, e -> {
			e.doit = false;
			exitGuard.confirmAndStopAgents();
		});
		final Menu viewMenu = addMenu(menuBar, "&View");
		addItem(viewMenu, "&History", () -> {
			views.setTopControl(history.getControl());
			history.show();
		});
		final AppContext context = new AppContext(Settings.inUserHome(), new AppServices(agents.getHost()), new AppContext.Usage(),
				new AppContext.Dates(java.text.DateFormat.getDateTimeInstance()), executor);
		model = agents.createModel(repository.toPath());
		final AgentSplitView[] agentViews = new AgentSplitView[2];
		final Runnable[] showAgents = new Runnable[2];
		for (int i = 0; i < 2; i++) {
			final int mode = i;
			showAgents[mode] = () -> {
				if (agentViews[mode] == null) {
					agentViews[mode] = new AgentSplitView(context, views, "std.agent.conversationSplit", model, window, mode == 1, () -> showAgents[0].run());
				}
				views.setTopControl(agentViews[mode].getControl());
			};
			addItem(viewMenu, mode == 1 ? "Agents (&compact)" : "&Agents", showAgents[mode]);
		}
		// "Run <Agent>" in the graph's menu; afterwards the History view stays unless the setting says otherwise
		final AgentLauncher launcher = new AgentLauncher(model, new RepositoryTarget(repository.toPath(), repository.getPath()));
		launcher.attach(sessionId -> {
			if (!new SwitchToHistoryProp().getValue()) {
				showAgents[0].run();
			}
			if (agentViews[0] != null) {
				agentViews[0].select(sessionId);
			}
		});
		history.agentRuns = (commit, collector) -> {
			for (AgentType type : agents.getEnabledTypes()) {
				collector.add(ButtonAction.create("Run " + agents.getHost().sessionTitle(type), () -> launcher.launch(type, List.of(), commit)));
			}
		};
		shell.setSize(1000, 700);
		agents.showDetectedAgents();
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
			final String output = CommitGraph.git(folder, "rev-parse", "--show-toplevel").trim();
			return output.isEmpty() ? null : new File(output);
		}
		catch (IOException e) {
			return null;
		}
	}

	public static void main(String[] args) {
		final File folder = new File(args.length > 0 ? args[0] : ".").getAbsoluteFile();
		final File repository = folder.isDirectory() ? findWorkTree(folder) : null;
		if (repository == null) {
			System.err.println(folder + " is no Git repository.");
			System.exit(1);
		}

		final Display display = new Display();
		final NorteRex window = new NorteRex(display, repository);
		window.getShell().open();
		while (!window.getShell().isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		display.dispose();
	}
}
