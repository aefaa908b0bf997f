/*
 * Drives the agent composer's prompt menus through real SWT widgets and the dummy agent backend.
 * Each test opens a compose session through composer, which writes ai.yml into a temporary folder
 * and waits for the session. It then clicks a button or toolbar item and picks entries with
 * openMenu and select. The first test checks that a preset picked from the menu shapes the next
 * turn. The second checks that the prompts menu lists recent, steering and global prompts and can
 * remove a global prompt from ai.yml.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Clock;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.UnaryOperator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PromptMenusTest {

	@TempDir
	Path folder;
	/**
	 * JUnit makes a new instance for each test, so each test gets its own shell, and close
	 * disposes it.
	 */
	private final Display display = Display.getDefault();
	private final Shell shell = new Shell(display);
	/**
	 * Receives the forks reported by the turn started in the first test; the first fork names the
	 * session that ran the prompt.
	 */
	private final List<ForkRequest> forks = new ArrayList<>();
	/**
	 * Set by composer, or by the second test before it calls composer, in which case composer
	 * makes no repository and no empty commit.
	 */
	private Path repository;
	private AgentConversationManager manager;

	@AfterEach
	void close() {
		if (manager != null) {
			manager.close();
		}
		shell.dispose();
		System.clearProperty("ai.agent.steeringHistory.maxCount");
	}

	@Test
	void presetFromTheMenuRunsTheNextTurn() throws Exception {
		// The Thorough preset asks for dummy-large at high effort with a 128000-token window and
		// is picked from the menu further down.
		final SessionState composer = composer("dummy:\n  presets:\n  - name: Thorough\n    model: dummy-large\n    reasoningEffort: high\n    contextWindow: 128000\n");
		final PresetsSection presets = new PresetsSection(shell, ButtonAction.create("Custom", () -> {}));
		// Refreshes the button from the session node. A picked preset goes to sendPreset, and a
		// settings change is applied to the node's current override settings before sendSettings,
		// so it edits those settings rather than replacing them.
		final Runnable update = () -> presets.update(composer.getNode(), new DummyHost(), preset -> manager.sendPreset(composer, (AgentPreset) preset),
				change -> manager.sendSettings(composer, ((UnaryOperator<ModelSettings>) change).apply(composer.getNode().getOverrides().getSettings())));
		update.run();
		final Button button = (Button) presets.getControl();
		assertEquals("dummy-model ▾", button.getText());
		// no model is the default one
		manager.sendSettings(composer, new ModelSettings(null, null, null, 128000));
		update.run();
		// The 128000 window is shown as 128K, and the effort left null reads as Default in the
		// tool tip.
		assertEquals("dummy-model · <default> · 128K ▾", button.getText());
		assertTrue(button.getToolTipText().contains("\nReasoning effort: Default"), button.getToolTipText());
		select(openMenu(() -> button.notifyListeners(SWT.Selection, new Event())), "Thorough");
		update.run();
		// After the pick the label shows the preset's name instead of its separate settings.
		assertEquals("Thorough ▾", button.getText());

		// The global prompt carries only null settings, so the model and effort in the heading
		// checked below can only come from the preset.
		manager.sendStatus(composer, new GlobalPrompt("tidy up", new ModelSettings(null, null, null, null)));
		// startCommand runs the turn on a snapshot of the repository and adds each fork to forks;
		// runPrompt does nothing.
		manager.detachHandler(composer, new ActionHandler() {
			@Override
			public CompletableFuture<?> startCommand(SessionState state, StartCommand command) {
				return manager.runTurn(state, command, manager.findSnapshot(state, new AgentPrompt(repository, repository), List.of(), null),
						(transcript, error) -> {}, () -> true, forks::add, null);
			}

			@Override
			public void runPrompt(SessionState state, PromptEffect effect) {
			}
		});
		TestDisplay.waitFor(() -> !forks.isEmpty());
		// The first fork's session id finds the session that actually ran the turn.
		final SessionState run = manager.getAgent(new SessionKey(repository, repository), forks.getFirst().getSession().getTranscript().getSessionId());
		// The view may still be null while the run starts, so the wait checks for it before
		// counting the two entries.
		TestDisplay.waitFor(() -> !run.getNode().isRunning() && run.getNode().getView() != null && run.getNode().getView().getEntries().size() == 2);
		// The heading names the preset's model and effort, and the run keeps the 128000 window.
		assertEquals("## tidy up (dummy-large, high)", run.getNode().getView().getEntries().getFirst());
		assertEquals(128000, run.getNode().getOverrides().getSettings().getContextWindow());
	}

	@Test
	void promptsMenuListsRecentSteeringAndGlobalPrompts() throws Exception {
		repository = TestRepositories.init(folder.resolve("repo")).toPath();
		// Recent prompts are read from _prompts-recent/prompts.json under the agent root of the
		// repository's .git folder.
		final Path recent = AgentPaths.getAgentRoot(repository.resolve(".git")).resolve("_prompts-recent/prompts.json");
		Files.createDirectories(recent.getParent());
		// The file lists the long entry first and newer second; the menu is expected to show newer
		// first.
		Files.writeString(recent, "{\"prompts\":[{\"text\":\" " + "x  ".repeat(50) + "\"},{\"text\":\"newer\",\"model\":\"m\"}]}");
		final SessionState composer = composer("dummy:\n  globalPrompts:\n  - prompt: explain the build\n");
		// The file is loaded asynchronously, so the test waits until both entries show up in the
		// node's details.
		TestDisplay.waitFor(() -> Checks.notNull(composer.getNode().getDetails()).getRecentPrompts().size() == 2);
		manager.sendText(composer, "explain the build");
		// Caps steering history at 2. Of s1, s2 and s3 passed to setSession, only s1 and s2 are
		// expected in the menu. It is set before the panel is built.
		System.setProperty("ai.agent.steeringHistory.maxCount", "2");
		final PromptPanel panel = new PromptPanel(shell, ButtonAction.create("Start", () -> {}), ButtonAction.create("Resume", () -> {}),
				ButtonAction.create("Steer", () -> {}), ButtonAction.create("Stop", () -> {}));
		panel.setSession(composer.getNode(), List.of("s1", "s2", "s3"), true, p -> {}, p -> {}, () -> manager.flushPending(composer));

		final org.eclipse.swt.widgets.Menu menu = openMenu(() -> ((ToolBar) panel.promptControl).getItem(0).notifyListeners(SWT.Selection, new Event()));
		// Empty texts are separators between recent prompts, steering history, global prompts and
		// the remove action. The long entry is a space plus 50 copies of "x  ". Collapsed and
		// trimmed it is "x x … x", 99 characters. It is then cut to 79 characters (40 x's) and the
		// ellipsis is added.
		assertEquals(List.of("newer", "x ".repeat(40).substring(0, 79) + Ellipsis.TEXT, "", "s1", "s2", "", "explain the build", "", "Remove Global Prompt"),
				Arrays.stream(menu.getItems()).map(MenuItem::getText).toList());
		// Removing the global prompt empties the node's list and rewrites ai.yml without it.
		select(menu, "Remove Global Prompt");
		assertEquals(List.of(), Checks.notNull(composer.getNode().getDetails()).getGlobalPrompts());
		assertFalse(Files.readString(folder.resolve("ai.yml")).contains("explain the build"));
	}

	/**
	 * Creates the repository with an empty first commit unless a test already set it, then writes
	 * aiYaml as ai.yml. It builds a manager on the dummy backend, passing UI-thread checks and
	 * display.asyncExec to the context, and opens a compose session. It returns only once the
	 * session reaches LoadKind.COMPOSE and the shell is open.
	 */
	private SessionState composer(String aiYaml) throws Exception {
		if (repository == null) {
			repository = TestRepositories.init(folder.resolve("repo")).toPath();
			TestRepositories.git(repository.toFile(), "commit", "-q", "--allow-empty", "-m", "first");
		}
		Files.writeString(folder.resolve("ai.yml"), aiYaml);
		final DummyAgentBackend dummy = DummyAgentBackend.INSTANCE;
		final AgentBackendDetector configs = new AgentBackendDetector(AgentRegistry.convert(dummy), dummy, ConfigNode.load(folder.resolve("ai.yml")), folder);
		final CliAgentConfig agent = (CliAgentConfig) configs.getBackendState(dummy);
		agent.setNewArguments(agent.getNewArguments().replace("3000", "100"));
		// Each call replaces manager, so close only closes the manager from the last call.
		manager = new AgentConversationManager(new AgentContext(Checks::assertUiThread, display::asyncExec, new DummyHost(), configs, new EventBus(),
				Clock.systemUTC(), () -> false, null));
		final SessionState composer = manager.openAgent(new SessionKey(repository, repository), dummy);
		TestDisplay.waitFor(() -> composer.getNode().getMode() == LoadKind.COMPOSE);
		shell.setLayout(new FillLayout());
		shell.open();
		return composer;
	}

	/**
	 * Runs click and returns the menu it shows. A display-wide Show filter keeps only Menu
	 * widgets. The click may open the menu later, so waitFor pumps until one is seen. The filter
	 * is removed afterwards so later menus can't overwrite the result.
	 */
	static org.eclipse.swt.widgets.Menu openMenu(Runnable click) {
		final org.eclipse.swt.widgets.Menu[] shown = new org.eclipse.swt.widgets.Menu[1];
		// a window also shows tool tips
		final Listener filter = e -> shown[0] = e.widget instanceof org.eclipse.swt.widgets.Menu opened ? opened : shown[0];
		Display.getDefault().addFilter(SWT.Show, filter);
		click.run();
		TestDisplay.waitFor(() -> shown[0] != null);
		Display.getDefault().removeFilter(SWT.Show, filter);
		return shown[0];
	}

	/**
	 * Picks the first item whose text matches exactly and throws NoSuchElementException if there
	 * is none. setSelection comes first because notifyListeners alone leaves a check or radio
	 * item's state unchanged.
	 */
	static void select(org.eclipse.swt.widgets.Menu menu, String text) {
		final MenuItem item = Arrays.stream(menu.getItems()).filter(i -> i.getText().equals(text)).findFirst().orElseThrow();
		item.setSelection(true);
		item.notifyListeners(SWT.Selection, new Event());
	}
}
