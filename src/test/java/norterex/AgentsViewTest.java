/*
 * Drives the main window end to end with the dummy AI agent switched on through debug.dummyAiAgent
 * and an ai.yml that gives it a "Thorough" preset. One long test launches a run from the history
 * graph's commit menu and checks that the agent process works in a detached worktree at that
 * commit. It then runs further turns from the Prompts menu, a key stroke and the compact input,
 * and deletes sessions. After restarting the window, it reloads stored conversations and exercises
 * drafts and the Only Current Session filter. Steps build on one another: the launched commit,
 * session ids and worktree paths carry forward, and TestDisplay.waitFor lets asynchronous runs
 * settle before each assertion.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.ToolBar;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AgentsViewTest {

	@TempDir
	Path folder;

	/**
	 * Reassigned at the restart, so close always disposes whichever window is current.
	 */
	private NorteRex window;

	@AfterEach
	void close() {
		// The test disposes the first window itself, so only a window still alive is disposed
		// here.
		if (!window.getShell().isDisposed()) {
			window.getShell().dispose();
		}
	}

	@Test
	void dummyRunOnTheRepositoryIsListedAndShowsItsReply() throws Exception {
		System.setProperty("user.home", folder.toString());
		System.setProperty("debug.dummyAiAgent", "true");
		Files.createDirectories(folder.resolve(".norterex"));
		// The "Thorough" preset is what the settings link's menu offers later; after its effort is
		// changed to low, the link reads "dummy-model · low · 128K", 128000 shown as 128K.
		Files.writeString(folder.resolve(".norterex/ai.yml"), "dummy:\n  presets:\n  - name: Thorough\n    model: dummy-model\n    reasoningEffort: high\n    contextWindow: 128000\n");
		final File repository = TestRepositories.init(folder.resolve("repo"));
		// Two empty commits give HEAD a parent, the commit every graph-launched run uses.
		TestRepositories.git(repository, "commit", "-q", "--allow-empty", "-m", "first commit");
		TestRepositories.git(repository, "commit", "-q", "--allow-empty", "-m", "second commit");
		window = new NorteRex(Display.getDefault(), NorteRex.findWorkTree(repository));
		window.getShell().open();
		final MenuItem agents = Arrays.stream(window.getShell().getMenuBar().getItem(1).getMenu().getItems())
		                              .filter(item -> item.getText().equals("&Agents")).findFirst().orElseThrow();
		// A null event is enough for the menu item's listener; shown keeps the Agents view so its
		// output pane can be found later.
		agents.notifyListeners(SWT.Selection, null);
		final StackPane views = (StackPane) window.getHistory().getControl().getParent();
		final Control shown = views.getTopControl();
		assertTrue(shown != window.getHistory().getControl() && shown.isVisible());

		// "Run Dummy" from the graph's context menu on the selected commit below HEAD; the History view is shown afterwards
		final CommitGraphView graph = window.getHistory().getGraphView();
		TestDisplay.waitFor(() -> !graph.getCommitRows().isEmpty());
		graph.selectCommits(List.of(graph.getCommitRows().get(1)), true);
		final String launched = TestRepositories.git(repository, "rev-parse", "HEAD~").strip();
		runDummy(launched);
		assertEquals(window.getHistory().getControl(), views.getTopControl());
		// The dummy agent is a child process whose command line contains DummyAgentProcess; its
		// working directory is read through the Linux /proc link, so this step depends on procfs.
		final ProcessHandle dummy = ProcessHandle.current().children().filter(p -> p.info().commandLine().orElse("").contains("DummyAgentProcess")).findFirst().orElseThrow();
		final Path cwd = Files.readSymbolicLink(Path.of("/proc/" + dummy.pid() + "/cwd"));
		final RepositoryModel model = window.getAgentsModel();
		TestDisplay.waitFor(() -> model.processes.getSessions().stream().anyMatch(item -> item instanceof AgentSessionItem row
		                                                                                  && row.getRunState() == SessionRunState.FINISHED));
		// Launching switched the stack to History, so the Agents view is shown again before
		// reading its output.
		agents.notifyListeners(SWT.Selection, null);
		final StyledText output = find(shown, StyledText.class, text -> true);
		TestDisplay.waitFor(() -> output.getText().contains("hello, "));
		// Exactly one session exists, titled after the launched commit.
		assertEquals(List.of("Look at commit " + launched), model.processes.getSessions().stream().map(item -> ((AgentSessionItem) item).getTitle()).toList());
		// the window's runs tell their end (a beep) unless ai.agent.ui.beepOnFinish is false
		assertTrue(model.manager.context.getNotifyOnFinish().getAsBoolean());
		// The supplier reads the property on every call, so flipping it changes the answer at
		// once; clearing it afterward restores the default for later steps.
		System.setProperty("ai.agent.ui.beepOnFinish", "false");
		assertFalse(model.manager.context.getNotifyOnFinish().getAsBoolean());
		System.clearProperty("ai.agent.ui.beepOnFinish");

		// in Agents (compact), a prompt chosen from the tool bar's Prompts menu runs the next turn
		window.set(ViewMode.agentCompact, null);
		final ToolBar prompts = find(views.getTopControl(), ToolBar.class, bar -> bar.getItem(0).getText().equals("Prompts"));
		// One-element array so the lambda can store the popup; the Show filter keeps the last Menu
		// shown and leaves the value unchanged for other widgets.
		final org.eclipse.swt.widgets.Menu[] popup = new org.eclipse.swt.widgets.Menu[1];
		final Listener filter = e -> popup[0] = e.widget instanceof org.eclipse.swt.widgets.Menu opened ? opened : popup[0];
		window.getShell().getDisplay().addFilter(SWT.Show, filter);
		TestDisplay.waitFor(prompts.getItem(0)::getEnabled);
		prompts.getItem(0).notifyListeners(SWT.Selection, new Event());
		TestDisplay.waitFor(() -> popup[0] != null);
		window.getShell().getDisplay().removeFilter(SWT.Show, filter);
		Arrays.stream(popup[0].getItems()).filter(item -> item.getText().equals("Look at commit " + launched)).findFirst().orElseThrow().notifyListeners(SWT.Selection, null);
		// Two occurrences of "hello, " make the first and last index differ, proving the chosen
		// prompt ran a second turn.
		TestDisplay.waitFor(() -> output.getText().indexOf("hello, ") != output.getText().lastIndexOf("hello, "));

		// the run worked in the session's worktree, made at the launched commit
		final String id = ((AgentSessionItem) model.processes.getSessions().getFirst()).getSessionId();
		// The expected worktree is derived from the repository, its .git folder and the session
		// id, and must equal the directory read from /proc above.
		final Path worktree = AgentPaths.resolveWorkingDirectory(repository.toPath(), repository.toPath().resolve(".git"), id, true);
		assertEquals(worktree, cwd);
		// The porcelain listing must show that worktree with HEAD at the launched commit and
		// detached from any branch.
		assertTrue(TestRepositories.git(repository, "worktree", "list", "--porcelain").contains("worktree " + worktree + "\nHEAD " + launched + "\ndetached\n"));

		// its key stroke runs it again on the selected commit
		final Event key = new Event();
		// Key code '3' with MOD1 and MOD3 is the key stroke bound to the dummy run; a second
		// session appearing shows it launched.
		key.keyCode = '3';
		key.stateMask = SWT.MOD1 | SWT.MOD3;
		graph.getControl().notifyListeners(SWT.KeyDown, key);
		TestDisplay.waitFor(() -> model.processes.getSessions().size() == 2);

		// Agents (compact): the conversation chosen in the chooser's popup is shown, and the input asks for its next prompt
		TestDisplay.waitFor(() -> model.processes.getSessions().stream().allMatch(item -> ((AgentSessionItem) item).getRunState() == SessionRunState.FINISHED));
		Arrays.stream(window.getShell().getMenuBar().getItem(1).getMenu().getItems()).filter(item -> item.getText().equals("Agents (&compact)"))
		      .findFirst().orElseThrow().notifyListeners(SWT.Selection, null);
		final Composite compact = (Composite) views.getTopControl();
		// The compact view's first visible button opens the session chooser, found as the shell
		// tagged "agent.sessions" whose first child is the table.
		find(compact, Button.class, button -> true).notifyListeners(SWT.Selection, null);
		final Table chooser = (Table) Arrays.stream(Display.getDefault().getShells()).filter(shell -> "agent.sessions".equals(shell.getData(WidgetIds.KEY)))
		                                  .findFirst().orElseThrow().getChildren()[0];
		// With two sessions, chosen is the row not selected now: index 0 gives 1 and index 1 gives
		// 0; HOME or END moves there and CR confirms.
		final int chosen = 1 - chooser.getSelectionIndex();
		for (int code : new int[] {chosen == 0 ? SWT.HOME : SWT.END, SWT.CR}) {
			final Event press = new Event();
			press.keyCode = code;
			chooser.notifyListeners(SWT.KeyDown, press);
		}
		assertEquals(List.of(((AgentSessionItem) model.processes.getSessions().get(chosen)).getSessionId()), model.processes.getSelectedSessionIds());
		// The input is the composite's last child, and its hint data names Ctrl+Enter as the send
		// key.
		assertEquals("Prompt for the agent (Ctrl+Enter sends)", compact.getChildren()[compact.getChildren().length - 1].getData("norterex.hint"));

		// Delete Session... removes the session's worktree
		final String other = model.processes.getSessions().stream().map(item -> ((AgentSessionItem) item).getSessionId()).filter(name -> !name.equals(id)).findFirst().orElseThrow();
		delete(model, other);
		assertFalse(TestRepositories.git(repository, "worktree", "list").contains(AgentPaths.resolveWorkingDirectory(repository.toPath(), repository.toPath().resolve(".git"), other, true).toString()));

		// closing the window ends its agent conversations
		window.getShell().dispose();
		assertTrue(model.manager.closed);

		// after a restart, Agents (compact) shows all turns of the stored conversation, each header with its settings, and a new turn adds to them
		window = new NorteRex(Display.getDefault(), NorteRex.findWorkTree(repository));
		window.getShell().open();
		window.set(ViewMode.agentCompact, null);
		final StackPane stack = (StackPane) window.getHistory().getControl().getParent();
		final Composite restored = (Composite) stack.getTopControl();
		final StyledText page = find(restored, StyledText.class, text -> !text.getEditable());
		// Splitting on "(dummy-model, " yields three parts when two turn headers carry settings,
		// the two turns of the first session; a new turn makes four.
		TestDisplay.waitFor(() -> page.getText().split("\\(dummy-model, ").length == 3);
		// the model link's menu sets the next turn's settings: a preset, then a reasoning effort
		final Link settingsLink = find(restored, Link.class, link -> true);
		final Runnable click = () -> settingsLink.notifyListeners(SWT.Selection, new Event());
		PromptMenusTest.select(PromptMenusTest.openMenu(click), "Thorough");
		// Choosing the preset replaces the link text with the preset's name.
		assertEquals(" <a>Thorough</a>", settingsLink.getText());
		PromptMenusTest.select(Arrays.stream(PromptMenusTest.openMenu(click).getItems()).filter(item -> item.getText().equals("Reasoning Effort")).findFirst().orElseThrow().getMenu(), "low");
		assertEquals(" <a>dummy-model \u00b7 low \u00b7 128K</a>", settingsLink.getText());
		final StyledText input = (StyledText) restored.getChildren()[restored.getChildren().length - 1];
		send(input, "third turn");
		TestDisplay.waitFor(() -> page.getText().split("\\(dummy-model, ").length == 4);
		assertTrue(page.getText().contains("third turn (dummy-model, low)"), page.getText());

		// deleting the only session leaves the compact input as without a conversation
		final RepositoryModel restarted = window.getAgentsModel();
		// The session must be live again rather than only read from storage, with its third turn
		// finished, before it is deleted.
		TestDisplay.waitFor(() -> restarted.processes.getSessions().getFirst() instanceof AgentSessionItem row && !row.isStored() && row.getRunState() == SessionRunState.FINISHED);
		window.set(ViewMode.agentFull, null);
		delete(restarted, id);
		TestDisplay.waitFor(() -> restarted.processes.getSessions().isEmpty());
		window.set(ViewMode.agentCompact, null);
		send(input, "gone");
		// With no session left, sending keeps the text in the input instead of consuming it.
		assertEquals("gone", input.getText());

		// the agent's button above the session list starts a draft, whose first prompt starts a session in a worktree at HEAD
		window.set(ViewMode.agentFull, null);
		final ToolBar tools = find(stack.getTopControl(), ToolBar.class, bar -> bar.getItem(0).getText().equals("Refresh"));
		// The last tool item is the agent's button, labelled with the agent's name.
		assertEquals("Dummy AI", tools.getItem(tools.getItemCount() - 1).getText());
		tools.getItem(tools.getItemCount() - 1).notifyListeners(SWT.Selection, new Event());
		TestDisplay.waitFor(() -> find(stack.getTopControl(), StyledText.class, StyledText::getEditable) != null);
		send(find(stack.getTopControl(), StyledText.class, StyledText::getEditable), "draft task");
		TestDisplay.waitFor(() -> restarted.processes.getSelectedAgents().stream().anyMatch(row -> "draft task".equals(row.getTitle())));
		// The earlier session was deleted, so the draft's first prompt leaves exactly one session,
		// whose worktree sits at HEAD.
		assertEquals(1, restarted.processes.getSessions().size());
		final Path drafted = AgentPaths.resolveWorkingDirectory(repository.toPath(), repository.toPath().resolve(".git"), restarted.processes.getSelectedSessionIds().getFirst(), true);
		assertTrue(TestRepositories.git(repository, "worktree", "list", "--porcelain").contains("worktree " + drafted + "\nHEAD " + TestRepositories.git(repository, "rev-parse", "HEAD").strip()));

		// with Only Current Session ticked, a draft is the one row and keeps its composer, and its first prompt starts the session, then the current one
		tools.getItem(tools.getItemCount() - 1).notifyListeners(SWT.Selection, new Event());
		// The session list is the table carrying a context menu.
		final Table list = find(stack.getTopControl(), Table.class, table -> table.getMenu() != null);
		AgentListsTest.menu(list, "Only Current Session");
		TestDisplay.waitFor(() -> list.getItemCount() == 1 && find(stack.getTopControl(), StyledText.class, StyledText::getEditable) != null);
		send(find(stack.getTopControl(), StyledText.class, StyledText::getEditable), "current task");
		TestDisplay.waitFor(() -> restarted.processes.getSelectedAgents().stream().anyMatch(row -> "current task".equals(row.getTitle())) && list.getItemCount() == 1);

		// ticked on a session, a session launched from the graph becomes the one row, selected, whose state follows its run
		AgentListsTest.menu(list, "Only Current Session");
		TestDisplay.waitFor(() -> list.getItemCount() == 2);
		list.setSelection(Arrays.stream(list.getItems()).filter(row -> row.getText().contains("draft task")).findFirst().orElseThrow());
		list.notifyListeners(SWT.Selection, new Event());
		AgentListsTest.menu(list, "Only Current Session");
		window.getHistory().getGraphView().selectCommits(List.of(window.getHistory().getGraphView().getCommitRows().get(1)), true);
		runDummy(launched);
		window.set(ViewMode.agentFull, null);
		// Column 1 of the one remaining row holds the run state, which must reach "Finished".
		TestDisplay.waitFor(() -> restarted.processes.getSelectedAgents().stream().anyMatch(row -> row.getTitle().equals("Look at commit " + launched))
		                              && list.getItemCount() == 1 && list.getItem(0).getText(1).equals("Finished"));

		// then the agent's button makes its draft the current session, whose first prompt starts the one row
		tools.getItem(tools.getItemCount() - 1).notifyListeners(SWT.Selection, new Event());
		TestDisplay.waitFor(() -> list.getItemCount() == 1 && find(stack.getTopControl(), StyledText.class, StyledText::getEditable) != null);
		send(find(stack.getTopControl(), StyledText.class, StyledText::getEditable), "next task");
		TestDisplay.waitFor(() -> restarted.processes.getSelectedAgents().stream().anyMatch(row -> "next task".equals(row.getTitle())) && list.getItemCount() == 1);
	}

	/**
	 * A temporary menu is filled by the history view's agentRuns for the commit, and its first
	 * item starting "Run Dummy" is selected.
	 */
	private void runDummy(String commit) {
		final org.eclipse.swt.widgets.Menu menu = new org.eclipse.swt.widgets.Menu(window.getShell());
		window.getHistory().agentRuns.accept(new CommitId(commit), new TaskCollector(menu));
		Arrays.stream(menu.getItems()).filter(item -> item.getText().startsWith("Run Dummy")).findFirst().orElseThrow().notifyListeners(SWT.Selection, null);
	}

	/**
	 * Selects the session, runs the delete action, then sends Selection to the third child of the
	 * shell titled "Delete Agent Session", the control this test relies on to confirm.
	 */
	private void delete(RepositoryModel model, String session) {
		model.processes.selectSessions(List.of(session));
		new DeleteSessionAction(model.manager, model.processes, model.key, new ParentWindow(window.getShell())).run();
		Arrays.stream(window.getShell().getShells()).filter(shell -> shell.getText().equals("Delete Agent Session")).findFirst().orElseThrow().getChildren()[2].notifyListeners(SWT.Selection, null);
	}

	/**
	 * Simulates Ctrl+Enter as a VerifyKey event with MOD1, CR and doit set; the text is placed
	 * first so the handler sends it.
	 */
	private static void send(StyledText input, String text) {
		input.setText(text);
		final Event submit = new Event();
		submit.keyCode = SWT.CR;
		submit.stateMask = SWT.MOD1;
		submit.doit = true;
		input.notifyListeners(ST.VerifyKey, submit);
	}

	/**
	 * Depth-first and returns the first match; only visible controls match, which skips hidden
	 * pages of the stack, though invisible composites are still searched into.
	 */
	private static <T> T find(Control control, Class<T> type, Predicate<T> test) {
		if (type.isInstance(control) && control.isVisible() && test.test(type.cast(control))) {
			return type.cast(control);
		}
		if (control instanceof Composite composite) {
			for (Control child : composite.getChildren()) {
				final T found = find(child, type, test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
